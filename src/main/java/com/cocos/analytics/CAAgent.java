package com.cocos.analytics;

import android.content.Context;

import com.cocos.analytics.b.EventDatabase;
import com.cocos.analytics.b.EventQueue;

/**
 * Entry point of the analytics part: keeps the app's context and the upload URL, and hands the
 * activity's lifecycle on to the event queue.
 */
public final class CAAgent {
    private static final CAAgent INSTANCE = new CAAgent();
    private static boolean inited = false;
    private Context context = null;
    private String uploadUrl = null;
    private EventQueue queue = null;

    public static CAAgent sharedInstance() {
        return INSTANCE;
    }

    public static boolean isInited() {
        return inited;
    }

    public Context getContext() {
        return context;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    /** Opens the database at once, so that events queued before the first upload are kept. */
    public static void init(Context context, String uploadUrl) {
        // The application context outlives the activity passed in, so this singleton does not keep
        // a destroyed activity.
        INSTANCE.context = context.getApplicationContext();
        INSTANCE.uploadUrl = uploadUrl;
        EventDatabase.open();
        // A second init, as when the activity is re-created, keeps the first queue and its
        // scheduler threads.
        if (INSTANCE.queue == null) {
            INSTANCE.queue = new EventQueue();
        }
        // Set last, so checkAndUploadLog does nothing until the database and the queue exist.
        inited = true;
    }

    public static void onResume() {
        // The three lifecycle calls need init first, because queue is null until then.
        INSTANCE.queue.startHeartbeat();
    }

    public static void onPause() {
        INSTANCE.queue.stopHeartbeat();
    }

    public static void onDestroy() {
        INSTANCE.queue.destroy();
    }
}
