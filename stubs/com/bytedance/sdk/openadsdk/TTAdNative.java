// Stand-in for the Pangle ad SDK's ad loader. It serves plain placeholder ads (a solid view with the word "AD") for
// any non-empty code id and reports onError for an empty one, always through the caller's listener on the main thread.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {
    /** Error code reported when the slot has no code id. */
    public static final int ERROR_NO_CODE_ID = 40006;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        this.context = context;
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    /**
     * The ad is served at once, well within timeoutMillis, so onTimeout is never reached; a load that fails
     * (no code id) is reported through onError.
     */
    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeoutMillis) {
        if (noCodeId(slot)) {
            main.post(() -> listener.onError(ERROR_NO_CODE_ID, "code id is empty"));
            return;
        }
        main.post(() -> listener.onSplashAdLoad(new TTSplashAd(placeholder(context))));
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        if (noCodeId(slot)) {
            main.post(() -> listener.onError(ERROR_NO_CODE_ID, "code id is empty"));
            return;
        }
        main.post(() -> {
            TTFullScreenVideoAd ad = new TTFullScreenVideoAd();
            listener.onFullScreenVideoAdLoad(ad);
            listener.onFullScreenVideoCached();
            listener.onFullScreenVideoCached(ad);
        });
    }

    /** Serves slot.getAdCount() banners of the slot's express size (dp). */
    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        if (noCodeId(slot)) {
            main.post(() -> listener.onError(ERROR_NO_CODE_ID, "code id is empty"));
            return;
        }
        main.post(() -> {
            List<TTNativeExpressAd> ads = new ArrayList<>();
            for (int i = 0; i < slot.getAdCount(); i++) {
                ads.add(new TTNativeExpressAd(context, slot.getExpressViewAcceptedWidth(),
                        slot.getExpressViewAcceptedHeight()));
            }
            listener.onNativeExpressAdLoad(ads);
        });
    }

    private static boolean noCodeId(AdSlot slot) {
        return slot == null || TextUtils.isEmpty(slot.getCodeId());
    }

    /** The placeholder ad: a solid grey view with the word "AD" in the middle. */
    static TextView placeholder(Context context) {
        TextView view = new TextView(context);
        view.setText("AD");
        view.setTextColor(Color.WHITE);
        view.setTextSize(24);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.rgb(0x60, 0x7D, 0x8B));
        return view;
    }
}
