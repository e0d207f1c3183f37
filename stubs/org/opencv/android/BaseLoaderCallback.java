/*
 * Stand-in for OpenCV's base loader callback (BaseLoaderCallback): onManagerConnected(status) with 0 means
 * OpenCV is ready, which subclasses handle; any other status shows an error that closes the screen.
 */
package org.opencv.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

public class BaseLoaderCallback {
    private final Context context;

    public BaseLoaderCallback(Context context) {
        this.context = context;
    }

    public void onManagerConnected(int status) {
        if (status == 0) {
            return;
        }
        String message = "OpenCV could not be loaded (status " + status + ").";
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            new AlertDialog.Builder(activity)
                    .setTitle("OpenCV error")
                    .setMessage(message + " The screen will close.")
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        dialog.dismiss();
                        activity.finish();
                    })
                    .show();
        } else {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }
}
