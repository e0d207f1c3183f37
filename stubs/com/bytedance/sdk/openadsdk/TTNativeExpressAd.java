// Stand-in for the Pangle ad SDK's express (banner) ad: render() reports onRenderSuccess with the placeholder view
// (the word "AD" and a close mark); the close mark opens the dislike dialog set on the ad, or else takes the banner away.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;

public class TTNativeExpressAd {
    private final Context context;
    private final float widthDp;
    private final float heightDp;
    private final DislikeInfo dislikeInfo = new DislikeInfo(Arrays.asList(
            new FilterWord("1", "不感兴趣"), new FilterWord("2", "内容重复"), new FilterWord("3", "看过了")));
    private ExpressAdInteractionListener listener;
    private TTDislikeDialogAbstract dislikeDialog;
    private int slideIntervalTime;
    private View adView;

    TTNativeExpressAd(Context context, float widthDp, float heightDp) {
        this.context = context;
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    /** Rotation interval in ms; a placeholder has one face, so there is nothing to rotate. */
    public void setSlideIntervalTime(int millis) {
        slideIntervalTime = millis;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public DislikeInfo getDislikeInfo() {
        return dislikeInfo;
    }

    public void setDislikeDialog(TTDislikeDialogAbstract dialog) {
        dislikeDialog = dialog;
    }

    /** Builds the banner view and reports it through onRenderSuccess on the main thread. */
    public void render() {
        // Every render reports success here: onRenderFail and onAdShow are never called, while the
        // SDK calls onAdShow once the ad is shown.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adView == null) {
                adView = buildView();
            }
            if (listener != null) {
                listener.onRenderSuccess(adView, widthDp, heightDp);
            }
        });
    }

    private View buildView() {
        float density = context.getResources().getDisplayMetrics().density;
        FrameLayout banner = new FrameLayout(context);
        int height = heightDp > 0 ? Math.round(heightDp * density) : ViewGroup.LayoutParams.WRAP_CONTENT;
        banner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        TextView ad = TTAdNative.placeholder(context);
        ad.setOnClickListener(v -> {
            if (listener != null) {
                // Every click reports the browser interaction type, whereas the SDK passes the
                // ad's own type.
                listener.onAdClicked(banner, TTAdConstant.INTERACTION_TYPE_BROWSER);
            }
        });
        banner.addView(ad, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView close = new TextView(context);
        close.setText("×");
        close.setTextColor(Color.WHITE);
        close.setTextSize(16);
        int pad = Math.round(6 * density);
        close.setPadding(pad, 0, pad, 0);
        close.setOnClickListener(v -> {
            if (dislikeDialog != null) {
                dislikeDialog.show();
            } else if (banner.getParent() instanceof ViewGroup) {
                ((ViewGroup) banner.getParent()).removeView(banner);
            }
        });
        banner.addView(close, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return banner;
    }
}
