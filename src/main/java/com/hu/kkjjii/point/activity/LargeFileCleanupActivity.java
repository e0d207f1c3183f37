/*
 * Lists files of at least 20 MiB on external storage and lets the user delete the checked ones. On
 * start it requests the all-files storage permission; once that is granted, a background thread
 * walks the storage tree into the shared models list under its lock and then hands a copy to the
 * adapter on the UI thread. onResumeCheck scans again whenever the permission is held, so
 * returning from the settings page refreshes the list. Deletion runs from onBtnClick, which calls
 * showAd when files are checked, to onAdFinished, which asks for confirmation and deletes on a
 * worker thread. Views are looked up through findViewCached throughout.
 */
package com.hu.kkjjii.point.activity;

import android.Manifest;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hu.kkjjii.point.R;
import com.hu.kkjjii.point.ViewIds;
import com.hu.kkjjii.point.adapter.LargeFileAdapter;
import com.hu.kkjjii.point.c.AdBaseActivity;
import com.hu.kkjjii.point.entity.LargeFileModel;
import com.hu.kkjjii.point.util.FileNameUtil;
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 大文件清理
 */
public final class LargeFileCleanupActivity extends AdBaseActivity {
    /**
     * Filled only by scan threads while they hold this list's lock; the adapter gets a copy, never
     * this list.
     */
    private final ArrayList<LargeFileModel> models = new ArrayList<>();
    private LargeFileAdapter adapter;
    /**
     * Created lazily by findViewCached; maps view ids to the views found for them.
     */
    private HashMap<Integer, View> viewCache;

    /**
     * Sets bounds from the minimum size because setCompoundDrawables draws with the drawable's own
     * bounds, and without them the icon would not show; returns null when the resource lookup
     * fails.
     */
    private Drawable loadDrawable(int resource) {
        Drawable drawable = ContextCompat.getDrawable(this, resource);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        return drawable;
    }

    /**
     * Enables the select-all and delete controls only when the adapter has rows, and shows the
     * empty message otherwise; it must run after every setData or deletion.
     */
    private void updateEmptyState() {
        boolean canClick;
        if (adapter.getItemCount() > 0) {
            canClick = true;
            ((QMUIEmptyView) findViewCached(ViewIds.qev_empty)).hide();
            findViewCached(ViewIds.qtv_all_check).setEnabled(true);
        } else {
            canClick = false;
            ((QMUIEmptyView) findViewCached(ViewIds.qev_empty)).show(false, "暂无可清理的大文件", null, null, null);
            findViewCached(ViewIds.qtv_all_check).setEnabled(false);
        }
        findViewCached(ViewIds.qib_delete).setEnabled(canClick);
    }

    private void startScan() {
        new Thread(() -> {
            // One scan at a time: a rescan (on resume) waits for the running one, then clears the
            // list so that it does not append duplicates.
            synchronized (models) {
                models.clear();
                collectLargeFiles(Environment.getExternalStorageDirectory());
                // The adapter and views are updated on the UI thread only after the full walk
                // finishes, with a copy that the next scan does not touch.
                ArrayList<LargeFileModel> found = new ArrayList<>(models);
                runOnUiThread(() -> {
                    adapter.setData(found);
                    updateEmptyState();
                });
            }
        }).start();
    }

    /**
     * Redraws the rows that remain after a deletion.
     */
    private void reloadList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * The button opens the system permission page for this app; onResumeCheck then starts the scan
     * when the user comes back with the permission granted.
     */
    private void showPermissionTip() {
        ((QMUIEmptyView) findViewCached(ViewIds.qev_empty)).show(false, "未授予访问存储权限，无法访问本地存储！", "", "去授权",
                v -> XXPermissions.startPermissionActivity(LargeFileCleanupActivity.this,
                        Manifest.permission.MANAGE_EXTERNAL_STORAGE));
    }

    /**
     * Depth-first walk adding each regular file of at least 20 MiB to models; callers must hold
     * the models lock.
     */
    private void collectLargeFiles(File file) {
        String[] list = file.list();
        // list() gives null for unreadable paths or non-directories, so those are skipped rather
        // than failing.
        if (list != null && list.length != 0) {
            for (String name : list) {
                File files = new File(file.getAbsolutePath(), name);
                // Hidden entries and names starting with a dot are skipped, and so are their
                // subtrees.
                if (files.isHidden()) {
                    continue;
                }
                if (name.startsWith(".")) {
                    continue;
                }
                if (files.isDirectory()) {
                    collectLargeFiles(files);
                } else {
                    long len = files.length();
                    // The threshold is 20 × 1024 × 1024 = 20,971,520 bytes, so a 25 MiB video is
                    // listed and a 19 MiB one is not.
                    if (len >= (1024 * 1024) * 20) {
                        LargeFileModel model = new LargeFileModel();
                        model.setName(name);
                        model.setPath(files.getAbsolutePath());
                        model.setSize(FileNameUtil.formatFileSize(len));
                        models.add(model);
                    }
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_large_file_cleanup;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).setTitle("大文件清理");
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener((v) -> finish());
        // Starts empty; rows appear only when a scan finishes.
        adapter = new LargeFileAdapter(new ArrayList<>());
        // Keeps the select-all icon in step with the state the adapter reports as checks change.
        adapter.setCheckChangeListener((isCheck) -> {
            findViewCached(ViewIds.qtv_all_check).setSelected(isCheck);
            ((QMUIAlphaTextView) findViewCached(ViewIds.qtv_all_check)).setCompoundDrawables(null, loadDrawable(findViewCached(ViewIds.qtv_all_check).isSelected() ? R.mipmap.ic_all_check_t : R.mipmap.ic_all_check_f), null, null);
        });
        ((RecyclerView) findViewCached(ViewIds.recycler_large_file)).setLayoutManager(new LinearLayoutManager(this));
        ((RecyclerView) findViewCached(ViewIds.recycler_large_file)).setAdapter(adapter);

        XXPermissions permissions = XXPermissions.with(this);
        permissions.permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        permissions.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> granted, boolean all) {
                // A scan starts only if every requested permission is granted; a partial grant
                // shows the tip instead.
                if (all) {
                    startScan();
                } else {
                    showPermissionTip();
                }
            }

            @Override
            public void onDenied(List<String> denied, boolean never) {
                showPermissionTip();
            }
        });

        showBannerAd((FrameLayout) findViewCached(ViewIds.contentFrame));
    }

    @Override
    protected void onResumeCheck() {
        super.onResumeCheck();
        // Also fires after the first grant, so two scans can run; the lock in startScan makes the
        // second wait and rebuild the list from scratch.
        if (XXPermissions.isGranted(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            startScan();
        }
    }

    @Override
    protected void onAdFinished() {
        // Posted to the view's queue so that the dialog is built on the UI thread after the
        // current callback ends.
        findViewCached(ViewIds.topBar).post(() -> {
            QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(this);
            // The count is read when the dialog is built, for example "确定删除这3个文件吗？" for three
            // checked files.
            builder.setMessage("确定删除这" + adapter.getCheckModels().size() + "个文件吗？");
            builder.addAction("取消", (dialog, index) -> dialog.dismiss());
            builder.addAction("确定", (dialog, index) -> {
                dialog.dismiss();
                showLoading("正在删除...");
                new Thread(() -> {
                    // Each file is deleted on this worker thread, and the matching row removal is
                    // queued to the UI thread one item at a time.
                    Iterator<LargeFileModel> iterator = adapter.getCheckModels().iterator();
                    while (iterator.hasNext()) {
                        LargeFileModel model = iterator.next();
                        // 删除大文件
                        FileNameUtil.deleteFile(model.getPath());
                        // 更新UI
                        runOnUiThread(() -> adapter.removeModel(model));
                    }
                    // 清除check list
                    adapter.getCheckModels().clear();
                    // Runs after the loop, so it is queued behind every removeModel post and
                    // redraws the final list.
                    runOnUiThread(() -> {
                        dismissLoading();
                        reloadList();
                        showSuccessTip(findViewCached(ViewIds.topBar), "删除成功~");
                        // 还原全选
                        ((QMUIAlphaTextView) findViewCached(ViewIds.qtv_all_check)).setCompoundDrawables(null, loadDrawable(R.mipmap.ic_all_check_f), null, null);

                        updateEmptyState();
                    });
                }).start();
            });
            builder.show();
        });
    }

    /**
     * 按 id 查找视图并缓存结果
     */
    public View findViewCached(int id) {
        // A null result is stored too, but get then returns null again, so an id with no view is
        // looked up anew on each call.
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Handles both the select-all toggle and the delete button, matching the clicked view against
     * the cached ones.
     */
    public final void onBtnClick(View v) {
        if (v.equals(findViewCached(ViewIds.qtv_all_check))) {
            // Flips the selected state first, then checks or unchecks every row and swaps the icon
            // to match the new state.
            findViewCached(ViewIds.qtv_all_check).setSelected(!findViewCached(ViewIds.qtv_all_check).isSelected());
            if (findViewCached(ViewIds.qtv_all_check).isSelected()) {
                adapter.selectAll(true);
                ((QMUIAlphaTextView) findViewCached(ViewIds.qtv_all_check)).setCompoundDrawables(null, loadDrawable(R.mipmap.ic_all_check_t), null, null);
            } else {
                adapter.selectAll(false);
                ((QMUIAlphaTextView) findViewCached(ViewIds.qtv_all_check)).setCompoundDrawables(null, loadDrawable(R.mipmap.ic_all_check_f), null, null);
            }
        } else if (v.equals(findViewCached(ViewIds.qib_delete))) {
            // With nothing checked only an error tip is shown; otherwise showAd is called and the
            // confirmation is built in onAdFinished.
            if (!adapter.getCheckModels().isEmpty()) {
                showAd();
            } else {
                showErrorTip(findViewCached(ViewIds.topBar), "未选择文件！");
            }
        }
    }
}
