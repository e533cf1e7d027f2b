/*
 * Builds one heartbeat record that holds its creation time and the app's package name, and turns
 * them into a JSON object with the keys event, time and package.
 */
package com.cocos.analytics.a;

import android.content.Context;

import com.cocos.analytics.c.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/** The heartbeat event: the app is running in the foreground. */
public final class HeartbeatEvent extends Event {
    /**
     * Set when the event is built, not when toJson runs, so a buffered event keeps its own moment
     * in epoch milliseconds.
     */
    private final long time = System.currentTimeMillis();
    private final String packageName;

    public HeartbeatEvent(Context context) {
        packageName = context.getPackageName();
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("event", "heartbeat").put("time", time).put("package", packageName);
        } catch (JSONException e) {
            Logger.error(e);
        }
        return json;
    }
}
