package com.norneVio;

/** The ad source that the agents initialise the ad SDK with. */
public class ADSourceParam {
    private final String mAppId;

    /**
     * appId is kept as given, null included.
     */
    public ADSourceParam(String appId) {
        mAppId = appId;
    }

    public String getAppId() {
        return mAppId;
    }
}
