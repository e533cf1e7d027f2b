package com.cocos.analytics;

import android.content.Context;

import com.cocos.analytics.b.a;
import com.cocos.analytics.b.EventDatabase;

/**
 * Entry point of the analytics part: keeps the app's context and the upload URL, and hands the
 * activity's lifecycle on to the event queue.
 */
public final class CAAgent {
    private static final CAAgent a = new CAAgent();
    private static boolean b = false;
    private Context c = null;
    private String d = null;
    private a e = null;

    public static CAAgent sharedInstance() {
        return a;
    }

    public static boolean isInited() {
        return b;
    }

    public Context getContext() {
        return c;
    }

    public String getUploadUrl() {
        return d;
    }

    /** Opens the database at once, so that events queued before the first upload are kept. */
    public static void init(Context context, String uploadUrl) {
        a.c = context.getApplicationContext();
        a.d = uploadUrl;
        EventDatabase.open();
        if (a.e == null) {
            a.e = new a();
        }
        b = true;
    }

    public static void onResume() {
        a.e.c();
    }

    public static void onPause() {
        a.e.b();
    }

    public static void onDestroy() {
        a.e.a();
    }
}
