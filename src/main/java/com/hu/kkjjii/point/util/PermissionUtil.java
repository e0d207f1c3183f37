package com.hu.kkjjii.point.util;

import android.app.Activity;

import d.b.a.i_2;

/**
 * Runs an action once the given permissions are held: granted, the callback runs; not granted, the
 * permission screen opens and the action is left for the user to start again.
 */
public final class PermissionUtil {

    public interface PermissionCallback {
        void onGranted();
    }

    private PermissionUtil() {
    }

    public static void request(Activity activity, PermissionCallback callback, String... permissions) {
        if (i_2.d(activity, permissions)) {
            callback.onGranted();
        } else {
            i_2.l(activity, permissions);
        }
    }

    public static void requestPermission(Activity activity, PermissionCallback callback, String... permissions) {
        request(activity, callback, permissions);
    }

    public static void requestPermissions(Activity activity, PermissionCallback callback, String... permissions) {
        request(activity, callback, permissions);
    }
}
