package com.cocos.analytics.a;

import org.json.JSONObject;

/** An analytics event. */
public abstract class Event {
    /** The event as the JSON object that is stored and uploaded. */
    public abstract JSONObject toJson();
}
