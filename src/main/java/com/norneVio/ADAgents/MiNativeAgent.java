/*
 * Shows Mimo news-feed native ads both as interstitials inside a dialog and as a banner along the
 * bottom of the activity. loadIntersitial waits for the SDK through a one-shot delayed retry,
 * creates the shared dialog once, then creates a worker, stores it by ad id and reports load
 * success without fetching anything. openIntersitial restarts the stored worker's load, and that
 * worker's onAdLoaded puts the ad view into the dialog and shows it at once; onAdDismissed closes
 * the dialog and drops the worker. For banners, loadBanner builds a bottom container, openBanner
 * creates a worker that loads, and its onAdLoaded adds the ad view to the container.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.norneVio.ADAgents.MiView.NativeExpressDialog;
import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;
import com.norneVio.BaseADAgent;
import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.xiaomi.ad.common.pojo.AdType;

import java.util.HashMap;

public class MiNativeAgent extends BaseADAgent implements Runnable {
    public static final String AGENTNAME = "MiNative";
    private static final String TAG = "MiNativeAgent";

    /**
     * One dialog shared by every interstitial id, created on the first ready loadIntersitial call.
     */
    NativeExpressDialog nativeExpressDialog;

    private IAdWorker mBannerAd;
    private FrameLayout mBannerAdContainer = null;
    /**
     * Passed as the parent to each interstitial worker; the ad view itself is placed in the dialog
     * in onAdLoaded.
     */
    private FrameLayout mInterstitialAdContainer = null;

    /**
     * Interstitial workers keyed by ADParam id; entries are removed when their ad is dismissed.
     */
    private HashMap<Integer, IAdWorker> mInterstitialAdMap = new HashMap<>();


    @Override
    public boolean init(Activity activity) {
        super.init(activity);
        onInitFinish();
        return true;
    }

    @Override
    public void loadAdSource(final ADSourceParam adSourceParam) {
        // Readiness is not awaited here; loadIntersitial polls MimoSdk.isSdkReady instead.
        MimoSdk.init(mActivity.getApplicationContext(), adSourceParam.getAppId(), "fake_app_key", "fake_app_token");
    }

    @Override
    public void loadSplash(final ADParam adParam) {
        Log.d(TAG, "loadSplash adParam.getId:" + adParam.getId());
    }

    @Override
    public void openSplash(final ADParam adParam) {
    }

    /**
     * Posts to the looper of the thread that constructs the agent.
     */
    private Handler mHandler = new Handler();

    /**
     * mReloadParam is still set while this call runs, so a second not-ready result posts no new
     * retry; at most one retry follows each failed wait.
     */
    @Override
    public void run() {
        loadIntersitial(mReloadParam);
        mReloadParam = null;
    }

    /**
     * Non-null while a retry is queued; requests in that window only fail.
     */
    private ADParam mReloadParam;

    /**
     * Written on each load; the callbacks below look workers up by id rather than reading this
     * field.
     */
    IAdWorker myAdWorker;

    @Override
    public void loadIntersitial(final ADParam adParam) {
        Log.d(TAG, "loadIntersitial");

        // Fails the request right away and queues at most one retry one second later.
        if (!MimoSdk.isSdkReady()) {
            adParam.setStatusLoadFail();
            if (mReloadParam == null) {
                mReloadParam = adParam;
                mHandler.postDelayed(this, 1000);
            }
            return;
        }

        if (nativeExpressDialog == null) {

            Log.d(TAG, "loadIntersitial2");
            // The dialog style is looked up by name at runtime; getIdentifier returns 0 when no
            // such style exists.
            final int dialogStyle = mActivity.getResources().getIdentifier("Mi_NativeExpressDialog", "style", mActivity.getPackageName());
            nativeExpressDialog = new NativeExpressDialog(mActivity,
                    dialogStyle);
            // Back key and outside touches do not close the dialog, so it closes in onAdDismissed.
            nativeExpressDialog.setCancelable(false);
        }

        try {
            // Builds a news-feed worker whose view is taken with updateAdView in onAdLoaded and
            // shown in the dialog.
            myAdWorker = AdWorkerFactory.getAdWorker(mActivity,
                    mInterstitialAdContainer,
                    new MimoAdListener() {
                        @Override
                        public void onAdPresent() {
                            adParam.setStatusOpened();
                        }

                        @Override
                        public void onAdClick() {
                            adParam.onClicked();
                        }

                        // Recycling and dropping the worker here means openIntersitial finds nothing
                        // for this id until loadIntersitial runs again.
                        @Override
                        public void onAdDismissed() {
                            adParam.setStatusClosed();
                            if (nativeExpressDialog != null) {
                                nativeExpressDialog.dismiss();
                            }
                            IAdWorker interstitialAd = mInterstitialAdMap.get(adParam.getId());
                            if (interstitialAd != null) {
                                interstitialAd.recycle();
                                mInterstitialAdMap.remove(adParam.getId());
                            }
                        }

                        @Override
                        public void onAdFailed(String s) {
                            Log.e(TAG, "loadIntersitial onAdFailed : " + s);
                            adParam.setStatusLoadFail();

                        }

                        @Override
                        public void onAdLoaded(int i) {
                            Log.d(TAG, "loadIntersitial onAdLoaded");
                            try {
                                // Looks up the worker by id rather than using myAdWorker. If the
                                // entry was removed, the lookup throws, and the error is caught,
                                // logged and reported as a failure.
                                nativeExpressDialog.setContentView(mInterstitialAdMap.get(adParam.getId()).updateAdView(null, 0));
                                // Showing happens as soon as the load finishes, so open success is
                                // reported here rather than in openIntersitial.
                                nativeExpressDialog.show();
                                adParam.openSuccess();
                            } catch (Exception e) {
                                e.printStackTrace();
                                adParam.setStatusLoadFail();
                            }
                        }

                        @Override
                        public void onStimulateSuccess(){
                        }
                    }, AdType.AD_STANDARD_NEWSFEED);
            // An earlier worker for this id is recycled, unless the dialog still shows an ad.
            IAdWorker oldAdWorker = mInterstitialAdMap.put(adParam.getId(), myAdWorker);
            // The dialog cannot be null here, since the block above creates it before any worker
            // is stored.
            if (oldAdWorker != null && !nativeExpressDialog.isShowing()) {
                oldAdWorker.recycle();
            }
            // Success is reported before any ad is fetched; the fetch starts in openIntersitial.
            adParam.setStatusLoadSuccess();
        } catch (Exception e) {
            e.printStackTrace();
            adParam.setStatusLoadFail();
        }
    }

    @Override
    public void openIntersitial(final ADParam adParam) {
        Log.d(TAG, "openIntersitial adParam.getId:" + adParam.getId());
        adParam.getCode();
        try {
            IAdWorker interstitialAd = mInterstitialAdMap.get(adParam.getId());
            if (interstitialAd == null) {
                Log.d(TAG, "openIntersitial : mInterstitialAd == null");
            } else {
                // Recycles then reloads the stored worker by ad code; the ad appears when
                // onAdLoaded fires. An id with no stored worker, for instance after a dismiss,
                // only logs and reports no status.
                interstitialAd.recycle();
                interstitialAd.load(adParam.getCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void closeIntersitial(final ADParam adParam) {
    }

    @Override
    public void loadVideo(final ADParam adParam) {
    }

    @Override
    public void openVideo(final ADParam adParam) {
    }


    @Override
    public void closeVideo(final ADParam adParam) {

    }

    @Override
    public void loadBanner(ADParam adParam) {
        Log.d(TAG, "loadBanner adParam.getId:" + adParam.getId());
        if (mBannerAdContainer == null) {
            RelativeLayout layout = new RelativeLayout(mActivity);
            RelativeLayout.LayoutParams rLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mBannerAdContainer = new FrameLayout(mActivity);

            // The container is 80 dp tall, while onAdLoaded sets the ad view itself to 50 dp.
            int h = dpToPx(80);
            int w = RelativeLayout.LayoutParams.MATCH_PARENT;
            RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(w, h);
            vlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            vlp.addRule(RelativeLayout.CENTER_HORIZONTAL);

            layout.addView(mBannerAdContainer, vlp);
            mActivity.addContentView(layout, rLp);
        }
    }

    private static int dpToPx(float dpValue) {
        return Math.round(dpValue * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    public void openBanner(final ADParam adParam) {
        Log.d(TAG, "openBanner adParam.getId:" + adParam.getId());

        try {
            if (mBannerAd != null) {
                mBannerAd.recycle();
            }
            mBannerAd = AdWorkerFactory.getAdWorker(mActivity.getApplicationContext(),
                    mBannerAdContainer,
                    new MimoAdListener() {
                        @Override
                        public void onAdPresent() {
                            Log.d(TAG, "loadBanner: showed!");
                            adParam.openSuccess();
                        }

                        @Override
                        public void onAdClick() {
                            Log.d(TAG, "loadBanner: clicked!");
                            adParam.onClicked();
                        }

                        @Override
                        public void onAdDismissed() {
                            Log.d(TAG, "loadBanner: onAdDismissed!");
                            adParam.setStatusClosed();
                        }

                        @Override
                        public void onAdFailed(String s) {
                            Log.e(TAG, "loadBanner onAdFailed : " + s);
                            adParam.setStatusLoadFail();
                        }

                        @Override
                        public void onAdLoaded(int i) {
                            try {
                                Log.d(TAG, "loadBanner onAdLoaded");
                                // If the returned view has no layout params yet, the height
                                // assignment throws before addView, and the catch only logs it,
                                // leaving the container empty.
                                View vvv = mBannerAd.updateAdView(null, 0);
                                vvv.getLayoutParams().height = dpToPx(50);
                                mBannerAdContainer.addView(vvv);
                                vvv.getLayoutParams().height = dpToPx(50);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onStimulateSuccess(){
                        }
                    }, AdType.AD_STANDARD_NEWSFEED);
            // The fresh worker is recycled and then loaded, as openIntersitial does; the view
            // arrives through onAdLoaded above.
            mBannerAd.recycle();
            mBannerAd.load(adParam.getCode());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void closeBanner(final ADParam adParam) {
        // Removes the added ad views but keeps the container for later openBanner calls.
        if (mBannerAdContainer != null)
            mBannerAdContainer.removeAllViews();
        if (mBannerAd != null) {
            try {
                mBannerAd.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Closed is reported even when no banner was shown.
        adParam.setStatusClosed();
        Log.i(TAG, "closeBanner -----------");
    }

    @Override
    public void loadOfferWall(final ADParam adParam) {
    }

    @Override
    public void openOfferWall(final ADParam adParam) {
    }

    @Override
    public String getAgentName() {
        // Fixed name that identifies this agent.
        return AGENTNAME;
    }
}
