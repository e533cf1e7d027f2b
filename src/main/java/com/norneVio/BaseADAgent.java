package com.norneVio;

import android.app.Activity;
import android.util.Log;

/**
 * An ad agent: loads and opens each kind of ad position over one ad SDK, for the activity it was
 * initialised with.
 */
public abstract class BaseADAgent {
    protected Activity mActivity;
    private boolean mInitFinished = false;

    public boolean init(Activity activity) {
        // Only stores the activity and reports success. Readiness is signalled separately through
        // onInitFinish.
        mActivity = activity;
        return true;
    }

    /** Called by an agent once it is ready for loadAdSource. */
    public void onInitFinish() {
        Log.d("BaseADAgent", getAgentName() + " init finished");
        // Never reset, so once set it stays true for the agent's life.
        mInitFinished = true;
    }

    /**
     * MainActivity calls loadAdSource only if this is already true when init returns.
     */
    public boolean isInitFinished() {
        return mInitFinished;
    }

    public abstract void loadAdSource(ADSourceParam adSourceParam);

    public abstract void loadSplash(ADParam adParam);

    public abstract void openSplash(ADParam adParam);

    public abstract void loadIntersitial(ADParam adParam);

    public abstract void openIntersitial(ADParam adParam);

    public abstract void closeIntersitial(ADParam adParam);

    public abstract void loadVideo(ADParam adParam);

    public abstract void openVideo(ADParam adParam);

    public abstract void closeVideo(ADParam adParam);

    public abstract void loadBanner(ADParam adParam);

    public abstract void openBanner(ADParam adParam);

    public abstract void closeBanner(ADParam adParam);

    public abstract void loadOfferWall(ADParam adParam);

    public abstract void openOfferWall(ADParam adParam);

    public abstract String getAgentName();
}
