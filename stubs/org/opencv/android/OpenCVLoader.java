/*
 * Stand-in for OpenCV's loader (OpenCVLoader): initDebug() loads the OpenCV library served by
 * org.bytedeco (its org.opencv.* classes are the real ones); initAsync() would load through the OpenCV
 * Manager app, which does not exist here, so it reports the load status to the callback instead.
 */
package org.opencv.android;

import android.content.Context;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.opencv.opencv_java;

public class OpenCVLoader {
    private static boolean loaded;

    /** Loads the bundled library; true when OpenCV is usable. */
    public static synchronized boolean initDebug() {
        if (!loaded) {
            try {
                Loader.load(opencv_java.class);
                loaded = true;
            } catch (Throwable e) {
                System.out.println("OpenCV library could not be loaded: " + e);
            }
        }
        return loaded;
    }

    /**
     * Calls callback.onManagerConnected with 0 when the library is loaded, otherwise 255 (initialisation failed);
     * returns whether it is loaded.
     */
    public static boolean initAsync(String version, Context context, BaseLoaderCallback callback) {
        boolean ok = initDebug();
        callback.onManagerConnected(ok ? 0 : 255);
        return ok;
    }
}
