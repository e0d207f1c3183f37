/*
 * Runs at start-up. For each of the app's three save folders, it creates the folder with any
 * missing parents unless it already exists, and logs instead of failing when it cannot.
 */
package com.hu.kkjjii.point.util;

import com.hu.kkjjii.point.App;

import java.io.File;

/**
 * App-start set-up: creates the folders the app saves into (received files, compressed pictures
 * and videos).
 */
public final class AppInitializer {

    private AppInitializer() {
    }

    public static void init(App app) {
        for (String path : new String[]{app.getDownloadPath(), app.getPicturesPath(), app.getMoviesPath()}) {
            File dir = new File(path);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                // Without storage access yet; the screens ask for it and create files later.
                System.out.println("AppInitializer: cannot create " + path);
            }
        }
    }
}
