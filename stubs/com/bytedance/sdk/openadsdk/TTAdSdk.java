// Stand-in for the Pangle ad SDK's entry point: init reports success (on the main thread) for a context and an app id,
// and hands out the ad manager. No network.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public final class TTAdSdk {
    private static final TTAdManager AD_MANAGER = new TTAdManager();
    private static volatile boolean initSuccess;

    private TTAdSdk() {
    }

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        if (context == null || config == null || TextUtils.isEmpty(config.getAppId())) {
            if (callback != null) {
                main.post(() -> callback.fail(4000, "init needs a context and an app id"));
            }
            return;
        }
        initSuccess = true;
        if (callback != null) {
            main.post(callback::success);
        }
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }
}
