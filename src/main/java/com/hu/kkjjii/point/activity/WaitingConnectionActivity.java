/*
 * Lets this device wait to receive files by showing a QR code of its Wi-Fi IPv4 address and, once
 * transfers start, a scrolling log of them. initViews asks for MANAGE_EXTERNAL_STORAGE: a grant
 * leads to startConnection, and a refusal leads to a dialog offering the permission page, while
 * checkPermissionAndStart repeats the same check. startConnection reads the address, starts the
 * ServerLoop thread at most once through TransferState.serverStarted, restores
 * TransferState.receiveLog when TransferState.status is 1, and registers a connectivity receiver
 * that redraws the QR code. ReceiveFileEvent posts on EventBus append lines to the log, and
 * TransferState.waitingPageClosed records whether the page is alive.
 */
package com.hu.kkjjii.point.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.hu.kkjjii.point.R;
import com.hu.kkjjii.point.ViewIds;
import com.hu.kkjjii.point.c.AdBaseActivity;
import com.hu.kkjjii.point.entity.event.ReceiveFileEvent;
import com.hu.kkjjii.point.util.TransferState;
import com.king.zxing.util.CodeUtils;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class WaitingConnectionActivity extends AdBaseActivity {
    /**
     * Stops the no-address dialog from stacking while updateIpAddress runs repeatedly; it is set
     * when the dialog opens and cleared only by the dialog's button.
     */
    private boolean dialogShown;
    /**
     * Non-null exactly while the receiver is registered; registerConnectivityReceiver uses it as
     * its only-once guard and onDestroy clears it.
     */
    private BroadcastReceiver connectivityReceiver;
    /**
     * Lazily created map from view id to View for findViewCached; a null from findViewById is
     * stored too, so that id is searched again on the next call.
     */
    private HashMap viewCache;
    /**
     * Set only by startConnection; while it is null, updateIpAddress does nothing.
     */
    private WifiManager wifiManager;
    /**
     * The first event swaps the placeholder layout (GONE) for the log view (VISIBLE) and
     * clears the text. Later events only append to it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void doReceiveFileEvent(ReceiveFileEvent event) {
        // The scroll view's visibility is the only marker of whether the log has been switched on,
        // so no extra field is kept.
        ScrollView scrollView = (ScrollView)findViewCached(ViewIds.waitingScrollView);
        if (scrollView.getVisibility() != View.VISIBLE) {
            LinearLayout linearLayout = (LinearLayout)findViewCached(ViewIds.waitingLinearLayout);
            linearLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            TextView textView = (TextView)findViewCached(ViewIds.waitingTextView);
            textView.setText("");
        }
        ((TextView)findViewCached(ViewIds.waitingTextView)).append(event.getInfo());
        ((TextView)findViewCached(ViewIds.waitingTextView)).post(new Runnable() {
            // This is posted so that it runs after layout has measured the appended text;
            // otherwise fullScroll(FOCUS_DOWN) would stop short of the new last line.
            @Override
            public final void run() {
                ((ScrollView)WaitingConnectionActivity.this.findViewCached(ViewIds.waitingScrollView)).fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    private final void registerConnectivityReceiver() {
        // startConnection runs again each time the page comes back: register only once.
        if (this.connectivityReceiver != null) {
            return;
        }
        this.connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every network change re-reads
                // the address, so the displayed image follows a switch of Wi-Fi or hotspot.
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    WaitingConnectionActivity.refreshIpAddress(WaitingConnectionActivity.this);
                }

            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(this.connectivityReceiver, filter);
    }

    
    private final void startConnection() {
        // Fetched before updateIpAddress, because that method does nothing while the manager is
        // null.
        this.wifiManager = this.getSystemService(WifiManager.class);
        this.updateIpAddress();
        // Repeat calls start no second loop, since startServerThread checks
        // TransferState.serverStarted.
        this.startServerThread();
        // When TransferState.status is 1, the text held in TransferState.receiveLog replaces the
        // placeholder. doReceiveFileEvent, by contrast, starts from empty text.
        if (TransferState.status == 1) {
            ScrollView scrollView = (ScrollView)findViewCached(ViewIds.waitingScrollView);
            // Skipped once the log view is visible, so a repeat call does not overwrite lines that
            // doReceiveFileEvent has appended since then.
            if (scrollView.getVisibility() != View.VISIBLE) {
                LinearLayout linearLayout = (LinearLayout)findViewCached(ViewIds.waitingLinearLayout);
                linearLayout.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                TextView textView = (TextView)findViewCached(ViewIds.waitingTextView);
                textView.setText(TransferState.receiveLog);
                ((TextView)findViewCached(ViewIds.waitingTextView)).post(new Runnable() {
                    @Override
                    public final void run() {
                        ((ScrollView)WaitingConnectionActivity.this.findViewCached(ViewIds.waitingScrollView)).fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
        }

        // Registered last, after the first address read; every later read comes from the receiver.
        this.registerConnectivityReceiver();
    }
    
    /**
     * Cancel closes the page. The other button dismisses the dialog and passes the permission name
     * to XXPermissions.startPermissionActivity.
     */
    private final void showStoragePermissionDialog() {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(this);
        builder.setMessage("\u672a\u6388\u4e88\u5b58\u50a8\u6743\u9650\uff0c\u65e0\u6cd5\u8fdb\u884c\u63a5\u6536\uff01\u662f\u5426\u9700\u8981\u53bb\u6388\u6743\uff1f");
        // With outside taps and back both disabled, one of the two buttons is the only way to
        // close the dialog.
        builder.setCanceledOnTouchOutside(false);
        builder.setCancelable(false);
        builder.addAction("\u53d6\u6d88", new QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
                WaitingConnectionActivity.this.finish();
            }
        });
        builder.addAction("\u53bb\u6388\u6743", new QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
                XXPermissions.startPermissionActivity(WaitingConnectionActivity.this, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
            }
        });
        builder.show();
    }
    
    private final void startServerThread() {
        // TransferState.serverStarted is static and this page only ever sets it to true, so the
        // loop thread starts once and keeps running after the page is destroyed.
        if (!TransferState.serverStarted) {
            TransferState.serverStarted = true;
            new Thread(ServerLoop.instance).start();
        }
    }
    
    private final void updateIpAddress() {
        WifiManager manager = this.wifiManager;
        if (manager != null) {
            WifiInfo wifiInfo = manager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            // getIpAddress() 返回小端序的 int，逐字节拼成点分格式
            final String ip = (ipAddress & 255) + "." + (ipAddress >> 8 & 255) + "." + (ipAddress >> 16 & 255) + "." + (ipAddress >> 24 & 255);

            System.out.println("WaitingConnection: " + ip);
            ((ImageView)this.findViewCached(ViewIds.qrImage)).setImageBitmap(CodeUtils.createQRCode(ip, 800, ContextCompat.getColor(this, R.color.colorPrimary)));
            if ("0.0.0.0".equals(ip) && !this.dialogShown) {
                this.dialogShown = true;
                QMUIDialog.MessageDialogBuilder dialogBuilder = new QMUIDialog.MessageDialogBuilder(this);
                dialogBuilder.setMessage("\u8bf7\u8fde\u63a5\u53d1\u9001\u8bbe\u5907\u70ed\u70b9\u6216\u5728\u540c\u4e00\u65e0\u7ebf\u7f51\u7edc\u4e0b\uff0c\u5426\u5219\u65e0\u6cd5\u4f20\u8f93\uff01");
                dialogBuilder.setCanceledOnTouchOutside(false);
                dialogBuilder.setCancelable(false);
                dialogBuilder.addAction("\u77e5\u9053\u4e86", new QMUIDialogAction.ActionListener() {
                    @Override
                    public final void onClick(QMUIDialog dialog, int index) {
                        WaitingConnectionActivity.setDialogShown(WaitingConnectionActivity.this, false);
                        dialog.dismiss();
                    }
                });
                dialogBuilder.show();
            }

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_waiting_connection;
    }

    @Override
    protected void initViews() {
        // Marks the page as open; onDestroy sets it back to true when the page goes away.
        TransferState.waitingPageClosed = false;
        QMUITopBarLayout topBar = (QMUITopBarLayout)this.findViewCached(ViewIds.topBar);
        topBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                WaitingConnectionActivity.this.finish();
            }
        });
        // Through AdBaseActivity.showBannerAd, this also tries an interstitial before loading the
        // banner into contentFrame.
        this.showBannerAd((FrameLayout)this.findViewCached(ViewIds.contentFrame));
        XXPermissions permissionRequest = XXPermissions.with(this);
        permissionRequest.permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // A partial grant (all false) is treated the same as a refusal.
        permissionRequest.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                if (all) {
                    WaitingConnectionActivity.onPermissionGranted(WaitingConnectionActivity.this);
                } else {
                    WaitingConnectionActivity.onPermissionDenied(WaitingConnectionActivity.this);
                }

            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                // Keeps the library's default refusal handling, then shows this page's own dialog.
                OnPermissionCallback.super.onDenied(permissions, never);
                WaitingConnectionActivity.onPermissionDenied(WaitingConnectionActivity.this);
            }
        });
    }

    @Override
    protected void checkPermissionAndStart() {
        super.checkPermissionAndStart();
        // A grant leads straight to startConnection; otherwise the same dialog as for a refusal is
        // shown again.
        if (XXPermissions.isGranted(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            this.startConnection();
        } else {
            this.showStoragePermissionDialog();
        }

    }

    /**
     * Static forwarders used by the anonymous callbacks; each one just calls the private member of
     * the given activity.
     */
    public static final void onPermissionGranted(WaitingConnectionActivity activity) {
        activity.startConnection();
    }

    public static final void onPermissionDenied(WaitingConnectionActivity activity) {
        activity.showStoragePermissionDialog();
    }

    public static final void setDialogShown(WaitingConnectionActivity activity, boolean shown) {
        activity.dialogShown = shown;
    }

    public static final void refreshIpAddress(WaitingConnectionActivity activity) {
        activity.updateIpAddress();
    }

    /**
     * Example: the first call for waitingTextView runs findViewById and stores the result, and
     * later calls return that View from the map without searching the hierarchy.
     */
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy, whose AdBaseActivity part unregisters from EventBus. The
        // receiver is unregistered last and the field is nulled so registerConnectivityReceiver's
        // guard matches the registration.
        TransferState.waitingPageClosed = true;
        super.onDestroy();
        if (this.connectivityReceiver != null) {
            this.unregisterReceiver(this.connectivityReceiver);
            this.connectivityReceiver = null;
        }

    }
}
