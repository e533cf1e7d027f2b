package com.norneVio.ADAgents.MiView;

import android.app.Activity;
import android.app.Dialog;

/** The dialog that MiNativeAgent shows a native interstitial ad view in. */
public class NativeExpressDialog extends Dialog {
    public NativeExpressDialog(Activity activity, int theme) {
        // theme is a style resource id, handed on to Dialog.
        super(activity, theme);
    }
}
