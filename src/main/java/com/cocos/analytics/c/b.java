package com.cocos.analytics.c;

import android.util.Log;

/** The analytics log. */
public final class b {
    private static final String a = "CocosAnalytics";

    public static void c(String msg) {
        Log.d(a, msg);
    }

    public static void b(String msg) {
        Log.e(a, msg);
    }

    public static void a(Exception e) {
        Log.e(a, e.toString(), e);
    }
}
