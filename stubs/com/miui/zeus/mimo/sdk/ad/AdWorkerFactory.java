// Stand-in for the ad SDK's worker factory: the ad service can't be had here. Its ad is a
// placeholder view of one solid colour per ad type; a click on it is an ad click, and its
// "Close" button dismisses it.
package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.xiaomi.ad.common.pojo.AdType;

public class AdWorkerFactory {
    // Dark blue, orange, green: for AD_INTERSTITIAL, AD_BANNER, AD_STANDARD_NEWSFEED
    private static final int[] COLORS = {0xFF1E3A8A, 0xFFF59E0B, 0xFF15803D};

    public static IAdWorker getAdWorker(Context context, ViewGroup container, MimoAdListener listener, AdType type) {
        return new Worker(context, container, listener, type);
    }

    private static class Worker implements IAdWorker {
        private final ViewGroup mContainer;
        private final MimoAdListener mListener;
        private final FrameLayout mAdView;
        private boolean mReady = false;

        Worker(Context context, ViewGroup container, MimoAdListener listener, AdType type) {
            mContainer = container;
            mListener = listener;
            mAdView = new FrameLayout(context);
            mAdView.setBackgroundColor(COLORS[type.ordinal()]);
            mAdView.setOnClickListener(v -> mListener.onAdClick());
            Button close = new Button(context);
            close.setText("Close");
            close.setOnClickListener(v -> {
                recycle();
                mListener.onAdDismissed();
            });
            mAdView.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        @Override
        public boolean isReady() {
            return mReady;
        }

        @Override
        public void load(String code) {
            if (code == null || code.isEmpty()) {
                mListener.onAdFailed("no ad code");
                return;
            }
            mReady = true;
            mListener.onAdLoaded(1);
        }

        @Override
        public void show() {
            if (mContainer != null) {
                mContainer.addView(updateAdView(null, 0));
            }
            mListener.onAdPresent();
        }

        @Override
        public void loadAndShow(String code) {
            load(code);
            if (mReady) {
                show();
            }
        }

        @Override
        public View updateAdView(View view, int index) {
            mAdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return mAdView;
        }

        @Override
        public void recycle() {
            if (mAdView.getParent() != null) {
                ((ViewGroup) mAdView.getParent()).removeView(mAdView);
            }
            mReady = false;
        }
    }
}
