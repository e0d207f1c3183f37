/*
 * Every method reads the full display through getRealMetrics, including system bars, so the sizes
 * are the whole screen, not the app window. Express sizes divide px by density; for example, 1080
 * px at density 3 gives 360 dp.
 */
package com.hu.kkjjii.point.c;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Splash ad sizes from the display's real metrics: image sizes in px, express (template) sizes in dp.
 */
public class ScreenUtils {

    private static DisplayMetrics metrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Each call fills a fresh metrics object, so a result follows the current rotation.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    /** Display width in dp. */
    public static float getExpressWidth(Activity activity) {
        DisplayMetrics metrics = metrics(activity);
        return metrics.widthPixels / metrics.density;
    }

    /** Display width in px. */
    public static int getImageWidth(Activity activity) {
        return metrics(activity).widthPixels;
    }

    /** Display height in px. */
    public static int getImageHeight(Activity activity) {
        return metrics(activity).heightPixels;
    }

    /** imageHeight (px) in dp. */
    public static float getExpressHeight(Activity activity, int imageHeight) {
        return imageHeight / metrics(activity).density;
    }
}
