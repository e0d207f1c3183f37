/*
 * Static, mutable ad settings read by AdManager and AdBaseActivity: on/off switches, slot code ids
 * and the counters that throttle ads.
 */
package com.hu.kkjjii.point.c;

public class AdConfig {

    public static String appId = "YOUR_APP_ID";
    private static String version = "1";
    private static String nativeCodeId = "";
    private static String interstitialCodeId = "";
    private static String fullScreenCodeId = "";
    private static String bannerCodeId = "";

    /**
     * AdManager shows ads only when adEnabled is true and adDisabled is false; AdBaseActivity
     * checks only adDisabled.
     */
    public static boolean adEnabled = true;
    public static boolean adDisabled = false;
    /**
     * A counter at 0 lets the next full-screen request play. The counter then counts up and wraps
     * to 0 on reaching limit + 1, so with a limit of 8, one request in 9 plays.
     */
    public static int fullScreenLimit = 8;
    public static int fullScreenCounter = 0;

    /**
     * Same scheme: with a limit of 6, call 1 shows an interstitial, calls 2 to 7 are skipped (the
     * 7th wraps the counter to 0), and call 8 shows again.
     */
    public static int interstitialLimit = 6;
    public static int interstitialCounter = 0;

    // 0：先弹窗询问再播放视频广告；否则直接播放
    public static int adLevel = 0;

    public static String getVersion() {
        return version;
    }

    public static void setVersion(String version) {
        AdConfig.version = version;
    }

    public static String getNativeCodeId() {
        return nativeCodeId;
    }

    public static void setNativeCodeId(String nativeCodeId) {
        AdConfig.nativeCodeId = nativeCodeId;
    }

    public static String getFullScreenCodeId() {
        return fullScreenCodeId;
    }

    public static void setFullScreenCodeId(String fullScreenCodeId) {
        AdConfig.fullScreenCodeId = fullScreenCodeId;
    }

    public static String getBannerCodeId() {
        return bannerCodeId;
    }

    public static void setBannerCodeId(String bannerCodeId) {
        AdConfig.bannerCodeId = bannerCodeId;
    }

    public static String getInterstitialCodeId() {
        return interstitialCodeId;
    }

    public static void setInterstitialCodeId(String interstitialCodeId) {
        AdConfig.interstitialCodeId = interstitialCodeId;
    }

    public static void setReserved1(String reserved1) {
    }

}
