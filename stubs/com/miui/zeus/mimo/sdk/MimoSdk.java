// Stand-in for the ad SDK's entry point: the ad service can't be had here. It only tracks
// whether the SDK is ready, as the agents ask.
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MimoSdk {
    private static boolean sReady = false;

    /** Like an SDK that initialises in the background: ready a moment later, on the main thread. */
    public static void init(Context context, String appId, String appKey, String appToken) {
        sReady = false;
        new Handler(Looper.getMainLooper()).post(() -> sReady = true);
    }

    public static boolean isSdkReady() {
        return sReady;
    }
}
