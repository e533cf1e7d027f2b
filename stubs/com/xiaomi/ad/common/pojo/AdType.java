// Stand-in for the ad SDK's ad types (the ad service can't be had here).
package com.xiaomi.ad.common.pojo;

public enum AdType { AD_INTERSTITIAL, AD_BANNER, AD_STANDARD_NEWSFEED }
