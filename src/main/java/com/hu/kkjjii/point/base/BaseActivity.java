/*
 * Common base of the app's pages. onCreate sets the layout, binds views, then calls initViews,
 * which chains by default to initView and then loadData. On each later resume, onResume chains
 * onResumeRefresh, onResumeCheck, onPageResume, checkPermission, checkPermissionAndStart and
 * loadOnStart. A page that overrides one link without calling super cuts off every link after it.
 * The class also holds one shared loading dialog, shows every tip as a toast and closes the page
 * on a left-edge swipe.
 */
package com.hu.kkjjii.point.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.activity.ComponentActivity;

import butterknife.ButterKnife;

/**
 * Base of every page: sets the layout, binds ButterKnife views, then builds the page once
 * (initViews). When the page comes back to the front (not on its first resume) onResumeRefresh
 * runs. The several names of each hook are one hook: a page overrides whichever its code names.
 */
public abstract class BaseActivity extends ComponentActivity {
    /**
     * Both fields point at this page and are set in onCreate before any hook runs.
     */
    protected Activity activity;
    protected Context context;
    /**
     * Stays false until the first onResume ends, so the refresh chain skips the resume that
     * follows onCreate.
     */
    private boolean resumedBefore;
    private ProgressDialog loadingDialog;
    /**
     * -1 means no edge swipe is in progress; otherwise it holds the x where a touch went down near
     * the left edge.
     */
    private float swipeStartX = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;
        // A page must override getLayoutId or getLayoutResId, because the default of 0 names no
        // layout.
        setContentView(getLayoutId());
        // Binding must follow setContentView so the annotated views exist, and must come before
        // initViews, which uses them.
        ButterKnife.bind(this);
        initViews();
    }

    protected int getLayoutId() {
        return getLayoutResId();
    }

    protected int getLayoutResId() {
        return 0;
    }

    protected void initViews() {
        initView();
    }

    protected void initView() {
        loadData();
    }

    protected void loadData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (resumedBefore) {
            onResumeRefresh();
        }
        // Set after the check, so the first resume never triggers a refresh.
        resumedBefore = true;
    }

    protected void onResumeRefresh() {
        onResumeCheck();
    }

    protected void onResumeCheck() {
        onPageResume();
    }

    protected void onPageResume() {
        checkPermission();
    }

    protected void checkPermission() {
        checkPermissionAndStart();
    }

    protected void checkPermissionAndStart() {
        loadOnStart();
    }

    protected void loadOnStart() {
    }

    public void showLoading(String message) {
        if (loadingDialog == null) {
            // Created once and reused, so repeated calls only change the message; the user cannot
            // cancel it.
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    public void showProgressText(String message) {
        showLoading(message);
    }

    public void dismissLoading() {
        // Can be called when nothing is showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void hideLoading() {
        dismissLoading();
    }

    public void dismissProgress() {
        dismissLoading();
    }

    public void showTip(View anchor, String message) {
        // Every tip kind ends up as this same short toast.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showSuccessTip(View anchor, String message) {
        showTip(anchor, message);
    }

    public void showErrorTip(View anchor, String message) {
        showTip(anchor, message);
    }

    public void showWarningTip(View anchor, String message) {
        showTip(anchor, message);
    }

    @Override
    public void onBackPressed() {
        doOnBackPressed();
    }

    protected void doOnBackPressed() {
        // Pages override doOnBackPressed rather than onBackPressed, so the back key and the swipe
        // gesture share one path.
        super.onBackPressed();
    }

    protected boolean isSwipeBackEnabled() {
        return true;
    }

    /**
     * A swipe that starts at the left edge and ends a third of the width to the right closes the
     * page, where isSwipeBackEnabled allows it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (isSwipeBackEnabled()) {
            // The edge strip is 24 dp wide; for example, 72 px at density 3.
            float edge = 24 * getResources().getDisplayMetrics().density;
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // A touch that starts outside the strip clears the start, so its release is
                // ignored.
                swipeStartX = event.getX() <= edge ? event.getX() : -1;
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP && swipeStartX >= 0) {
                // The finger must travel more than a third of the window width; for example, more
                // than 360 px on a 1080 px window.
                boolean far = event.getX() - swipeStartX > getWindow().getDecorView().getWidth() / 3f;
                swipeStartX = -1;
                if (far) {
                    doOnBackPressed();
                    // Consuming the release keeps the views under the finger from also handling
                    // it.
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
