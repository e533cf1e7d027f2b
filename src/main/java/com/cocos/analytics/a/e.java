package com.cocos.analytics.a;

import android.content.Context;

import com.cocos.analytics.c.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/** The heartbeat event: the app is running in the foreground. */
public final class e extends c {
    private final long a = System.currentTimeMillis();
    private final String b;

    public e(Context context) {
        b = context.getPackageName();
    }

    @Override
    public JSONObject b() {
        JSONObject json = new JSONObject();
        try {
            json.put("event", "heartbeat").put("time", a).put("package", b);
        } catch (JSONException e1) {
            Logger.error(e1);
        }
        return json;
    }
}
