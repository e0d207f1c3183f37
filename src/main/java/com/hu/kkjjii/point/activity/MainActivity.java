/*
 * Shows the home screen with four action buttons and, when ads are enabled, a banner and a
 * preloaded full-screen ad. A button click only records the clicked view in selectedView and calls
 * showAd. The screen to open is chosen later in onAdFinished, which asks for the all-files storage
 * permission and, once it is granted, branches on the recorded view and the shared TransferState.
 * Views are looked up through findCachedView, and the static helpers at the end give the listeners
 * access to private state.
 */
package com.hu.kkjjii.point.activity;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.hu.kkjjii.point.R;
import com.hu.kkjjii.point.ViewIds;
import com.hu.kkjjii.point.c.AdBaseActivity;
import com.hu.kkjjii.point.c.AdConfig;
import com.hu.kkjjii.point.c.AdManager;
import com.hu.kkjjii.point.util.PermissionUtil;
import com.hu.kkjjii.point.util.TransferState;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.Collection;
import java.util.HashMap;

public final class MainActivity extends AdBaseActivity {
    
    /**
     * Map from view id to looked-up View; it is created lazily and filled by findCachedView.
     */
    private HashMap viewCache;
    /**
     * The button clicked last. It is set by the click listeners, read and cleared in onAdFinished,
     * and null when no click is pending.
     */
    private View selectedView;

    /**
     *  设置 TopBar
     */
    private void setupTopBar() {

        View.OnClickListener settingClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AnkoInternals.internalStartActivity(MainActivity.this, SettingActivity.class, new Pair[0]);
            }
        };

        ((QMUITopBarLayout) this.findCachedView(ViewIds.topBar)).setTitle(this.getString(R.string.app_name));
        ((QMUITopBarLayout) this.findCachedView(ViewIds.topBar)).addRightImageButton(R.mipmap.ic_setting, R.id.qmui_dialog_edit_right_icon).setOnClickListener(settingClickListener);

        ((QMUIAlphaImageButton)this.findCachedView(ViewIds.receiveButton)).setOnClickListener(new View.OnClickListener() {
            // All four buttons share the same handler: record the view, then request the ad; no
            // screen opens here.
            @Override
            public final void onClick(View view) {
                MainActivity.setSelectedView(MainActivity.this, view);
                MainActivity.showActionAd(MainActivity.this);
            }

        });
        ((QMUIAlphaImageButton)this.findCachedView(ViewIds.sendButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MainActivity.setSelectedView(MainActivity.this, view);
                MainActivity.showActionAd(MainActivity.this);
            }

        });
        ((QMUIAlphaImageButton)this.findCachedView(ViewIds.largeFileButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MainActivity.setSelectedView(MainActivity.this, view);
                MainActivity.showActionAd(MainActivity.this);
            }

        });
        ((QMUIAlphaImageButton)this.findCachedView(ViewIds.screenshotButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MainActivity.setSelectedView(MainActivity.this, view);
                MainActivity.showActionAd(MainActivity.this);
            }
        });
    }

    /**
     *  设置广告
     */
    private void setupBannerAd() {
        // With ads disabled, neither the full-screen preload nor the banner is set up, and
        // AdManager is not given this activity.
        if (AdConfig.adDisabled) {
            return;
        }
        AdManager adManager = AdManager.getInstance();

        adManager.setActivity(this);
        adManager.loadFullScreenAd(false);

        this.showBannerAd((FrameLayout)this.findCachedView(ViewIds.contentFrame));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void loadData() {

        // Fade animations are set as the transition for entering this screen; ads are set up
        // before the top bar and button listeners.
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        this.setupBannerAd();
        this.setupTopBar();
    }

    @Override
    protected void onResumeRefresh() {
        super.onResumeRefresh();

        // An ad is also requested on every resume, with no button recorded unless a click is
        // pending.
        this.showAd();
    }

    @Override
    protected void onAdFinished() {
        super.onAdFinished();

        // Navigation happens only in onGranted, after PermissionUtil reports the storage
        // permission granted.
        PermissionUtil.requestPermission(this.activity, new PermissionUtil.PermissionCallback() {
            @Override
            public final void onGranted() {

                View btn = MainActivity.getSelectedView(MainActivity.this);
                // Used once: coming back home must not reopen this screen.
                MainActivity.setSelectedView(MainActivity.this, null);
                Activity toastActivity;
                String message;

                // Receive button: with both a non-empty media list and a non-empty address in
                // TransferState, it opens TransmissionActivity. Otherwise it opens
                // SendMiddleActivity unless status is 1, and with status 1 it shows the receiving
                // toast.
                if (Intrinsics.areEqual(btn, MainActivity.this.findCachedView(ViewIds.receiveButton))) {

                    Collection files = TransferState.mediaList;

                    if (files != null && !files.isEmpty()) {

                        CharSequence text = TransferState.address;

                        if (text != null && text.length() != 0) {
                            AnkoInternals.internalStartActivity(MainActivity.this, TransmissionActivity.class, new Pair[0]);
                            return;
                        }
                    }

                    if (TransferState.status != 1) {
                        AnkoInternals.internalStartActivity(MainActivity.this, SendMiddleActivity.class, new Pair[0]);
                        return;
                    }

                    toastActivity = MainActivity.getActivity(MainActivity.this);
                    message = "正在接收中，请稍后...";
                } else {
                    // Buttons other than send go to their cleanup screens. A null selectedView, as
                    // after a resume-triggered ad, matches none of them and returns without
                    // opening anything.
                    if (!Intrinsics.areEqual(btn, MainActivity.this.findCachedView(ViewIds.sendButton))) {

                        if (Intrinsics.areEqual(btn, MainActivity.this.findCachedView(ViewIds.largeFileButton))) {

                            AnkoInternals.internalStartActivity(MainActivity.this, LargeFileCleanupActivity.class, new Pair[0]);
                            return;

                        }

                        if (Intrinsics.areEqual(btn, MainActivity.this.findCachedView(ViewIds.screenshotButton))) {
                            AnkoInternals.internalStartActivity(MainActivity.this, ScreenshotCleanupActivity.class, new Pair[0]);
                        }

                        return;
                    }

                    // Send button: an empty media list or an empty address opens
                    // WaitingConnectionActivity; the sending toast is shown only when both are
                    // present.
                    Collection files = TransferState.mediaList;

                    if (files == null || files.isEmpty()) {
                        AnkoInternals.internalStartActivity(MainActivity.this, WaitingConnectionActivity.class, new Pair[0]);
                        return;
                    }

                    CharSequence text = TransferState.address;

                    if (text == null || text.length() == 0) {
                        AnkoInternals.internalStartActivity(MainActivity.this, WaitingConnectionActivity.class, new Pair[0]);
                        return;
                    }

                    toastActivity = MainActivity.getActivity(MainActivity.this);
                    message = "正在发送中，请稍后...";
                }
                Toast.makeText(toastActivity, message, Toast.LENGTH_SHORT).show();
            }
        }, Manifest.permission.MANAGE_EXTERNAL_STORAGE);

    }

    /**
     * Looks up a view once and reuses it: the first call for the top bar id calls findViewById,
     * and later calls return the cached instance. A null result is stored too, but get then
     * returns null again, so a missing id is searched on every call.
     */
    public View findCachedView(int viewId) {

        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(viewId);

        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }
        return view;
    }

    /**
     * Static accessors take the activity as their first argument; the listeners above use them to
     * read and write selectedView, reach activity and call showAd.
     */
    public static final View getSelectedView(MainActivity mainActivity) {
        return mainActivity.selectedView;
    }

    public static final Activity getActivity(MainActivity mainActivity) {
        return mainActivity.activity;
    }

    public static final void showActionAd(MainActivity mainActivity) {
        mainActivity.showAd();
    }

    public static final void setSelectedView(MainActivity mainActivity, View view) {
        mainActivity.selectedView = view;
    }
}
