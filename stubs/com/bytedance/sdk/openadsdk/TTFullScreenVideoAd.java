// Stand-in for the Pangle ad SDK's full-screen video ad: showing it lays the placeholder over the activity, reports
// onAdShow, and right after takes it away and reports onAdClose.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class TTFullScreenVideoAd {
    private FullScreenVideoAdInteractionListener listener;

    TTFullScreenVideoAd() {
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    /** Call on the main thread. With no live activity nothing can be shown and the ad just closes. */
    public void showFullScreenVideoAd(Activity activity) {
        final FullScreenVideoAdInteractionListener l = listener;
        Handler main = new Handler(Looper.getMainLooper());
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            if (l != null) {
                main.post(l::onAdClose);
            }
            return;
        }
        final View view = TTAdNative.placeholder(activity);
        view.setClickable(true); // the page underneath takes no touches while the ad is up
        activity.addContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (l != null) {
            l.onAdShow();
        }
        // Unlike the Pangle SDK, this never calls onVideoComplete, onSkippedVideo or
        // onAdVideoBarClick. The overlay is removed on a later main-loop turn.
        main.post(() -> {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            if (l != null) {
                l.onAdClose();
            }
        });
    }
}
