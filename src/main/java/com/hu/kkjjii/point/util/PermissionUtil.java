/*
 * Checks the given permissions with XXPermissions and either runs the callback at once or opens
 * the permission settings page. When the settings page is opened, the callback is not kept, so it
 * never runs after the user returns. The two longer method names only forward to request.
 */
package com.hu.kkjjii.point.util;

import android.app.Activity;

import com.hjq.permissions.XXPermissions;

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

    /**
     * The callback runs on the calling thread before request returns.
     */
    public static void request(Activity activity, PermissionCallback callback, String... permissions) {
        if (XXPermissions.isGranted(activity, permissions)) {
            callback.onGranted();
        } else {
            XXPermissions.startPermissionActivity(activity, permissions);
        }
    }

    public static void requestPermission(Activity activity, PermissionCallback callback, String... permissions) {
        request(activity, callback, permissions);
    }

    public static void requestPermissions(Activity activity, PermissionCallback callback, String... permissions) {
        request(activity, callback, permissions);
    }
}
