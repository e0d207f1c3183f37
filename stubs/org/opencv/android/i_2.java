/*
 * Stand-in for OpenCV's loader (OpenCVLoader, shrunk names): b() loads the OpenCV library served by
 * org.bytedeco (its org.opencv.* classes are the real ones); a() would load through the OpenCV
 * Manager app, which does not exist here, so it reports the load status to the callback instead.
 */
package org.opencv.android;

import android.content.Context;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.opencv.opencv_java;

public class i_2 {
    private static boolean loaded;

    /** Loads the bundled library; true when OpenCV is usable. */
    public static synchronized boolean b() {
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
     * Calls callback.b with 0 when the library is loaded, otherwise 255 (initialisation failed);
     * returns whether it is loaded.
     */
    public static boolean a(String version, Context context, b_2 callback) {
        boolean ok = b();
        callback.b(ok ? 0 : 255);
        return ok;
    }
}
