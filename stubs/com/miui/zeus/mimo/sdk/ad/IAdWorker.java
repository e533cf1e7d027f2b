// Stand-in for the ad SDK's ad worker (the ad service can't be had here).
package com.miui.zeus.mimo.sdk.ad;

import android.view.View;

public interface IAdWorker {
    boolean isReady();

    void load(String code);

    void show();

    void loadAndShow(String code);

    View updateAdView(View view, int index);

    void recycle();
}
