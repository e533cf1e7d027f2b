package com.norneVio;

/**
 * One ad position: its id, the ad code that the SDK loads for it, and the status and clicks that
 * the agents report on it.
 */
public class ADParam {
    /**
     * No transition is checked, so the status is whatever setter ran last.
     */
    public enum Status { NONE, LOAD_FAIL, LOAD_SUCCESS, OPENED, CLOSED }

    private final int mId;
    private final String mCode;
    private Status mStatus = Status.NONE;
    private int mClicks = 0;

    public ADParam(int id, String code) {
        mId = id;
        mCode = code;
    }

    public int getId() {
        return mId;
    }

    public String getCode() {
        return mCode;
    }

    public Status getStatus() {
        return mStatus;
    }

    public int getClicks() {
        return mClicks;
    }

    public void setStatusLoadFail() {
        mStatus = Status.LOAD_FAIL;
    }

    public void setStatusLoadSuccess() {
        mStatus = Status.LOAD_SUCCESS;
    }

    public void setStatusOpened() {
        mStatus = Status.OPENED;
    }

    public void setStatusClosed() {
        mStatus = Status.CLOSED;
    }

    /** The open succeeded: the ad is on screen. */
    public void openSuccess() {
        // Same effect as setStatusOpened.
        mStatus = Status.OPENED;
    }

    public void onClicked() {
        // Clicks are never reset, and a status change leaves them as they are.
        mClicks++;
    }
}
