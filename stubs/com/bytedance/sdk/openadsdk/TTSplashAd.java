// Stand-in for the Pangle ad SDK's splash ad: its view is the placeholder; once the view is on screen the ad reports
// onAdShow and, after a 3-second countdown, onAdTimeOver (the countdown stops if the view is taken off screen).
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class TTSplashAd {
    /** Length of the splash countdown. */
    public static final long COUNTDOWN_MILLIS = 3000;

    private final View splashView;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AdInteractionListener interactionListener;
    private TTAppDownloadListener downloadListener;

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        /**
         * This stub has no skip button, so onAdSkip is never called, unlike the SDK's splash,
         * which calls it when its skip button is tapped.
         */
        void onAdSkip();

        void onAdTimeOver();
    }

    private final Runnable reportShow = () -> {
        if (interactionListener != null) {
            interactionListener.onAdShow(getSplashView(), getInteractionType());
        }
    };

    private final Runnable timeOver = () -> {
        if (interactionListener != null) {
            interactionListener.onAdTimeOver();
        }
    };

    TTSplashAd(View splashView) {
        this.splashView = splashView;
        splashView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        splashView.setOnClickListener(v -> {
            if (interactionListener != null) {
                interactionListener.onAdClicked(v, getInteractionType());
            }
        });
        // Callers add the view first and set the listener after, so both reports are posted, not run in place.
        splashView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                main.post(reportShow);
                main.postDelayed(timeOver, COUNTDOWN_MILLIS);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                main.removeCallbacks(reportShow);
                main.removeCallbacks(timeOver);
            }
        });
    }

    public View getSplashView() {
        return splashView;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        interactionListener = listener;
    }

    /** The placeholder opens nothing to download. */
    public int getInteractionType() {
        return TTAdConstant.INTERACTION_TYPE_BROWSER;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        // The listener is kept but never called, whereas the SDK reports download progress to it
        // for ads that download an app.
        downloadListener = listener;
    }
}
