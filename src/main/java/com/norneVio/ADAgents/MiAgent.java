/*
 * Connects the host's ad framework to the Mimo SDK for interstitial and banner ads, while the
 * splash, video and offer wall calls do nothing beyond logging. loadAdSource starts SDK
 * initialization, and loadIntersitial keeps failing until the SDK reports ready, queueing one
 * delayed retry through a Handler that runs this object as a Runnable. A ready SDK gives an
 * interstitial worker attached to the window's decor view, stored by ad id for openIntersitial to
 * show. For banners, loadBanner builds a bottom container once, openBanner creates a worker that
 * loads and shows into it, and closeBanner clears it. Results reach the caller only through
 * ADParam status calls, mostly from SDK listener callbacks.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;
import com.norneVio.BaseADAgent;
import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.xiaomi.ad.common.pojo.AdType;

import java.util.HashMap;

public class MiAgent extends BaseADAgent implements Runnable {
    public static final String AGENTNAME = "MiAd";
    private static final String TAG = "MiAgent";

    /**
     * Current banner worker; openBanner recycles and replaces it on each call, and closeBanner
     * recycles it but keeps the reference.
     */
    private IAdWorker mBannerAd;
    /**
     * Built once by loadBanner; openBanner hands it to the SDK as the banner's parent, so
     * loadBanner has to run first.
     */
    private FrameLayout mBannerAdContainer = null;

    /**
     * Interstitial workers keyed by ADParam id, at most one per id.
     */
    private HashMap<Integer, IAdWorker> mInterstitialAdMap = new HashMap<>();


    @Override
    public boolean init(Activity activity) {
        super.init(activity);
        // Reports init as finished at once; the SDK itself is only initialized later, in
        // loadAdSource.
        onInitFinish();
        return true;
    }

    @Override
    public void loadAdSource(final ADSourceParam adSourceParam) {
        // SDK readiness is not waited for here; loadIntersitial polls MimoSdk.isSdkReady instead.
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
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the agent.
     */
    private Handler mHandler = new Handler();

    /**
     * Retry target posted by loadIntersitial. mReloadParam is still set during this call, so if
     * the SDK is still not ready the inner call does not post again; after one second of waiting,
     * only one retry happens.
     */
    @Override
    public void run() {
        loadIntersitial(mReloadParam);
        mReloadParam = null;
    }

    /**
     * Non-null while a retry is queued; requests made in that window are reported as failed and
     * not queued.
     */
    private ADParam mReloadParam;

    /**
     * Latest interstitial worker created; the onAdLoaded callback reads this shared field, not the
     * worker of its own request.
     */
    IAdWorker myAdWorker;

    @Override
    public void loadIntersitial(final ADParam adParam) {
        Log.d(TAG, "loadIntersitial adParam.getId:" + adParam.getId());

        // Fails the request right away and queues at most one retry of this same param one second
        // later.
        if (!MimoSdk.isSdkReady()) {
            adParam.setStatusLoadFail();
            if (mReloadParam == null) {
                mReloadParam = adParam;
                mHandler.postDelayed(this, 1000);
            }
            return;
        }

        try {
            // The listener maps SDK events onto ADParam states: present to opened, dismiss to
            // closed, failure to load fail, loaded to load success.
            myAdWorker = AdWorkerFactory.getAdWorker(mActivity,
                    (ViewGroup) mActivity.getWindow().getDecorView(),
                    new MimoAdListener() {
                        @Override
                        public void onAdPresent() {
                            adParam.setStatusOpened();
                        }

                        @Override
                        public void onAdClick() {
                            adParam.onClicked();
                        }

                        @Override
                        public void onAdDismissed() {
                            adParam.setStatusClosed();
                        }

                        @Override
                        public void onAdFailed(String s) {
                            Log.e(TAG, "loadIntersitial onAdFailed : " + s);
                            adParam.setStatusLoadFail();

                        }

                        @Override
                        public void onAdLoaded(int i) {
                            try {
                                Log.d(TAG, "loadIntersitial onAdLoaded: ad is ready : " + myAdWorker.isReady());
                                adParam.setStatusLoadSuccess();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onStimulateSuccess(){
                        }
                    }, AdType.AD_INTERSTITIAL);
            // A new worker starts a load by ad code; one already reporting ready is reported as a
            // load failure instead.
            if (!myAdWorker.isReady()) {
                myAdWorker.load(adParam.getCode());
            } else {
                adParam.setStatusLoadFail();
            }
            // Keyed by ad id, replacing and recycling any earlier worker for that id.
            // openIntersitial finds it here.
            IAdWorker oldAdWorker = mInterstitialAdMap.put(adParam.getId(), myAdWorker);
            if (oldAdWorker != null) {
                oldAdWorker.recycle();
            }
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
            // An unknown id or a worker that is not ready only logs; the caller gets no status
            // change in either case.
            IAdWorker interstitialAd = mInterstitialAdMap.get(adParam.getId());
            if (interstitialAd == null) {
                Log.d(TAG, "openIntersitial : mInterstitialAd == null");
            } else if (interstitialAd.isReady()) {
                interstitialAd.show();
                Log.d(TAG, "openIntersitial : interstitialAd.show");
                adParam.openSuccess();
            } else {
                Log.d(TAG, "openIntersitial : ad is not ready!");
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
            // Full-screen overlay layered over the activity's content, holding the banner
            // container at its bottom.
            RelativeLayout.LayoutParams rLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mBannerAdContainer = new FrameLayout(mActivity);

            // 50 dp in pixels, e.g. 100 px at density 2.0.
            int h = dpToPx(50);
            int w = RelativeLayout.LayoutParams.MATCH_PARENT;
            RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(w, h);
            vlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            vlp.addRule(RelativeLayout.CENTER_HORIZONTAL);

            layout.addView(mBannerAdContainer, vlp);
            mActivity.addContentView(layout, rLp);
        }
        // Success here only means the container exists; no ad is requested until openBanner.
        adParam.setStatusLoadSuccess();
    }

    private static int dpToPx(float dpValue) {
        // Uses the system display density and rounds, e.g. 50 dp at density 2.75 gives 137.5,
        // rounded to 138 px.
        return Math.round(dpValue * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    public void openBanner(final ADParam adParam) {
        Log.d(TAG, "openBanner adParam.getId:" + adParam.getId());

        try {
            // The previous banner worker is recycled before a new one takes its place.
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
                                Log.d(TAG, "loadBanner onAdLoaded: ad is ready : " + mBannerAd.isReady());
                                if (mBannerAd.isReady()) {
                                    adParam.setStatusLoadSuccess();
                                } else {
                                    adParam.setStatusLoadFail();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onStimulateSuccess(){
                        }
                    }, AdType.AD_BANNER);
            // Fetches and displays in one step; the outcome arrives only through the listener
            // above.
            mBannerAd.loadAndShow(adParam.getCode());
        } catch (Exception e) {
            e.printStackTrace();
            adParam.setStatusLoadFail();
        }
    }

    @Override
    public void closeBanner(final ADParam adParam) {
        // Clears the container's views but keeps the container, so a later openBanner can reuse it
        // without loadBanner.
        if (mBannerAdContainer != null)
            mBannerAdContainer.removeAllViews();
        if (mBannerAd != null) {
            try {
                mBannerAd.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Closed is reported even when no banner was open.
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
