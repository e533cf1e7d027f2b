/*
 * Writes analytics messages to Android's log under the tag CocosAnalytics.
 */
package com.cocos.analytics.c;

import android.util.Log;

/** The analytics log. */
public final class Logger {
    private static final String TAG = "CocosAnalytics";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * The exception goes in as the throwable, so its stack trace is logged too.
     */
    public static void error(Exception e) {
        Log.e(TAG, e.toString(), e);
    }
}
