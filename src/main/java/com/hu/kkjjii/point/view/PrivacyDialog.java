/*
 * Shows a dialog that links to two terms pages and waits for agree or disagree, and keeps showing
 * it on later starts until it is accepted. showPrivacy reads a flag from private shared
 * preferences. Only the agree button writes that flag, before it dismisses the dialog and tells
 * the listener, so every later showPrivacy call returns false.
 */
package com.hu.kkjjii.point.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;

import com.hu.kkjjii.point.R;
import com.hu.kkjjii.point.activity.PrivacyActivity;

/**
 * First-run dialog asking to accept the privacy policy and the user agreement. Acceptance is
 * remembered; a refusal is not, so the dialog comes back on the next start.
 */
public class PrivacyDialog extends Dialog {
    /**
     * These are the preference file and key that hold the acceptance, and the value is only ever
     * written as true.
     */
    private static final String PREFS = "privacy";
    private static final String KEY_ACCEPTED = "privacy_accepted";

    /** What the dialog's two bottom buttons do besides closing it. */
    public interface OnClickBottomListener {
        void onNegtiveClick();

        void onPositiveClick();
    }

    /**
     * Returns false when the terms were accepted before (nothing is shown); otherwise shows the
     * dialog and returns true, and the listener hears the user's choice.
     */
    public static boolean showPrivacy(Activity activity, OnClickBottomListener listener) {
        // A missing key reads as false, so a fresh install shows the dialog.
        if (prefs(activity).getBoolean(KEY_ACCEPTED, false)) {
            return false;
        }
        new PrivacyDialog(activity, listener).show();
        return true;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public PrivacyDialog(final Activity activity, final OnClickBottomListener listener) {
        super(activity);
        // This must come before setContentView, because window features are fixed once the content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_privacy);
        // Only the two buttons close it: no answer, no way on.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        findViewById(R.id.tvPrivacyPolicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both links open PrivacyActivity, with 0 for the policy and 1 for the agreement,
                // without dismissing this dialog.
                PrivacyActivity.Companion.start(activity, 0);
            }
        });
        findViewById(R.id.tvUserAgreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyActivity.Companion.start(activity, 1);
            }
        });
        findViewById(R.id.btnDisagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is saved here, so showPrivacy shows the dialog again next time; what a
                // refusal leads to is up to the listener.
                dismiss();
                // A null listener is allowed, and the buttons then only close the dialog; agreeing
                // still saves the flag.
                if (listener != null) {
                    listener.onNegtiveClick();
                }
            }
        });
        findViewById(R.id.btnAgree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply writes to disk in the background but updates the in-memory value at once,
                // so a showPrivacy call right after already returns false.
                prefs(activity).edit().putBoolean(KEY_ACCEPTED, true).apply();
                dismiss();
                if (listener != null) {
                    listener.onPositiveClick();
                }
            }
        });
    }
}
