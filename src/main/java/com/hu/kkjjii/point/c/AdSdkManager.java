/*
 * Wraps the ad SDK's start-up and access. init starts the SDK with the application context and a
 * config built from the app id, and get and getTTAdManager both return the manager held by
 * TTAdSdk.
 */
package com.hu.kkjjii.point.c;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.hu.kkjjii.point.App;

/**
 * Starts the ad SDK with the app id from AdConfig and hands out its ad manager.
 */
public class AdSdkManager {

    /**
     * The result arrives through callback (success or fail) on the main thread.
     */
    public static void init(TTAdSdk.InitCallback callback) {
        // Only the app id is set; every other option keeps the builder's default.
        TTAdConfig config = new TTAdConfig.Builder()
                .appId(AdConfig.appId)
                .build();
        TTAdSdk.init(App.getContext(), config, callback);
    }

    public static TTAdManager get() {
        return getTTAdManager();
    }

    public static TTAdManager getTTAdManager() {
        return TTAdSdk.getAdManager();
    }
}
