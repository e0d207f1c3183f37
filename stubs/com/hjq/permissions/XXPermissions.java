// Stand-in for XXPermissions: with(context) starts a request, permission adds permissions, request checks them
// and answers the callback at once (no system prompt: storage access is given on the settings screen that
// startPermissionActivity opens).
// The storage permissions count as granted when Environment.isExternalStorageManager() (Android 11+).
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class XXPermissions {
    private static final List<String> STORAGE = Arrays.asList(Manifest.permission.MANAGE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    /** Calls onGranted(all, true) when every permission is granted, otherwise onDenied(denied, false). */
    public void request(OnPermissionCallback callback) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!isPermissionGranted(context, permission)) {
                denied.add(permission);
            }
        }
        // On a partial grant only onDenied is called here, whereas XXPermissions also calls
        // onGranted with the granted part and all set to false.
        if (denied.isEmpty()) {
            callback.onGranted(new ArrayList<>(permissions), true);
        } else {
            // never is always false here; XXPermissions passes true for a permission the user
            // denied for good.
            callback.onDenied(denied, false);
        }
    }

    public static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (!isPermissionGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the system screen where the permissions are given: "all files access" for the storage
     * permissions (Android 11+), else the app's details page.
     */
    public static void startPermissionActivity(Context context, String... permissions) {
        Uri uri = Uri.parse("package:" + context.getPackageName());
        boolean storage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && !Collections.disjoint(STORAGE, Arrays.asList(permissions));
        Intent intent = new Intent(storage ? Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION
                : Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            context.startActivity(intent);
        }
    }

    private static boolean isPermissionGranted(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && STORAGE.contains(permission)) {
            // The File form (API 31+) asks the same app-op without reading the list of storage
            // volumes, which Robolectric leaves empty unless a test adds one.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    ? Environment.isExternalStorageManager(Environment.getExternalStorageDirectory())
                    : Environment.isExternalStorageManager();
        }
        if (Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
            return isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
