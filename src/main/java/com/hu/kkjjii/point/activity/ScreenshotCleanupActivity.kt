/*
 * Shows the device's screenshots in a four-column grid once storage access is granted, lets the
 * user tick them, and deletes the ticked files. initViews builds the adapter and asks for
 * permission; a grant leads to loadScreenshots, which fills the adapter and then calls
 * updateViewState, and onPageResume reloads whenever access is held. Deletion runs in a fixed
 * order: onBtnClick calls showAd, onAdFinished posts the confirm dialog, confirming starts a
 * worker thread, and that thread sends each removal and the final DeleteDoneTask back to the UI
 * thread. The adapter and its checkModels are the state shared by the UI callbacks and the worker
 * thread.
 */
package com.hu.kkjjii.point.activity

import android.Manifest
import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.hu.kkjjii.point.App
import com.hu.kkjjii.point.R
import com.hu.kkjjii.point.ViewIds
import com.hu.kkjjii.point.c.AdBaseActivity
import com.hu.kkjjii.point.adapter.ScreenshotAdapter
import com.hu.kkjjii.point.entity.MediaModel
import com.hu.kkjjii.point.util.AppUtils
import com.hu.kkjjii.point.util.FileNameUtil
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions

/**
 * Overrides the getLayoutId, initViews, onPageResume and onAdFinished hooks, and calls the
 * inherited showAd, showTip, showWarningTip, showProgressText, dismissProgress and showBannerAd.
 */
class ScreenshotCleanupActivity : AdBaseActivity() {

    /**
     * Assigned only in initViews, so loadScreenshots and updateViewState must not run before it.
     */
    private lateinit var adapter: ScreenshotAdapter
    /**
     * setCompoundDrawables draws nothing unless bounds are set, so the drawable's minimum size is
     * applied here. minW and minH are null only when the drawable itself is null.
     */
    private fun loadDrawableWithBounds(@DrawableRes resId: Int): Drawable? {
        val drawable: Drawable? = ContextCompat.getDrawable(this, resId)
        val minW: Int? = drawable?.minimumWidth
        val minH: Int? = drawable?.minimumHeight
        if (drawable != null && minW != null && minH != null) {
            drawable.setBounds(0, 0, minW, minH)
        }
        return drawable
    }

    // Shows the empty view when there are no screenshots and toggles the bottom buttons
    private fun updateViewState() {
        // Counts the items the adapter holds, so after a delete that removes everything this
        // branch switches to the empty view.
        val hasItems = adapter.itemCount > 0
        if (hasItems) {
            findViewById<QMUIEmptyView>(ViewIds.emptyView).hide()
            findViewById<QMUIAlphaTextView>(ViewIds.qtvAllCheck).isEnabled = true
        } else {
            findViewById<QMUIEmptyView>(ViewIds.emptyView).show(false, "暂无手机截图", null, null, null)
            findViewById<QMUIAlphaTextView>(ViewIds.qtvAllCheck).isEnabled = false
            // Resets the delete label because no selection count can remain.
            findViewById<TextView>(ViewIds.qtvDelete).text = "删除"
        }
        // With items present this enables delete even when nothing is checked; onBtnClick handles
        // that case with a warning.
        findViewById<QMUIAlphaTextView>(ViewIds.qtvDelete).isEnabled = hasItems
    }

    // Loads both screenshot locations one after the other, then fills the adapter
    private fun loadScreenshots() {
        // A fresh list is built on each call and shared by both callbacks. The second load starts
        // only inside the first callback, so path 1 items come before path 2 items, and the
        // adapter is filled only after both callbacks have run.
        val list: ArrayList<MediaModel?> = ArrayList()
        AppUtils.loadMedia(
            this@ScreenshotCleanupActivity,
            App.getContext().getScreenshotPath(1),
            true,
            object : AppUtils.MediaLoadCallback {
                override fun onLoaded(imgModels: ArrayList<MediaModel?>) {
                    list.addAll(imgModels)
                    AppUtils.loadMedia(
                        this@ScreenshotCleanupActivity,
                        App.getContext().getScreenshotPath(2),
                        true,
                        object : AppUtils.MediaLoadCallback {
                            override fun onLoaded(imgModels: ArrayList<MediaModel?>)  {
                                list.addAll(imgModels)
                                adapter.setList(list)
                                updateViewState()
                            }
                        }
                    )
                }
            }
        )
    }

    private fun showPermissionRationale() {
        // The empty view gets a button that opens the system permission screen; when the user
        // returns, onPageResume reloads the list if access was granted.
        findViewById<QMUIEmptyView>(ViewIds.emptyView).show(false, "未授予访问存储权限，无法访问本地存储！", "", "去授权", object : View.OnClickListener {
            override fun onClick(view: View?) {
                XXPermissions.startPermissionActivity(this@ScreenshotCleanupActivity, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_screenshot_cleanup
    }

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        findViewById<QMUITopBarLayout>(ViewIds.topBar).setTitle("手机截图")
        findViewById<QMUITopBarLayout>(ViewIds.topBar).addLeftBackImageButton().setOnClickListener {
            finish()
        }

        // Starts empty and is filled later by loadScreenshots.
        adapter = ScreenshotAdapter(ArrayList())
        adapter.setCheckChangeListener(object : ScreenshotAdapter.CheckChangeListener {
            // Sets the all-check state and its icon first, then updates the delete label. For
            // example, count = 3 gives a label with 3 and the formatted total size, and count = 0
            // disables delete.
            override fun onCheckChanged(allChecked: Boolean, count: Int, size: Long) {
                findViewById<TextView>(ViewIds.qtvAllCheck).isSelected = allChecked
                if (findViewById<TextView>(ViewIds.qtvAllCheck).isSelected) {
                    findViewById<QMUIAlphaTextView>(ViewIds.qtvAllCheck).setCompoundDrawables(null, loadDrawableWithBounds(R.mipmap.ic_all_check_t), null, null)
                } else {
                    findViewById<QMUIAlphaTextView>(ViewIds.qtvAllCheck).setCompoundDrawables(null, loadDrawableWithBounds(R.mipmap.ic_all_check_f), null, null)
                }

                if (count > 0) {
                    findViewById<TextView>(ViewIds.qtvDelete).text = "删除${count}张(${FileNameUtil.formatFileSize(size)})"
                    findViewById<QMUIAlphaTextView>(ViewIds.qtvDelete).isEnabled = true
                } else {
                    findViewById<TextView>(ViewIds.qtvDelete).text = "删除"
                    findViewById<QMUIAlphaTextView>(ViewIds.qtvDelete).isEnabled = false
                }
            }
        })

        // Four items per row.
        findViewById<RecyclerView>(ViewIds.recyclerScreenshot).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(ViewIds.recyclerScreenshot).adapter = adapter
        (findViewById<RecyclerView>(ViewIds.recyclerScreenshot).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        val permissionRequest = XXPermissions.with(this)
        permissionRequest.permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        // Screenshots load only when every requested permission is granted; a partial grant or a
        // denial shows the rationale instead.
        permissionRequest.request(object : OnPermissionCallback {
            override fun onGranted(permissions: List<String>, all: Boolean) {
                if (all) {
                    loadScreenshots()
                } else {
                    showPermissionRationale()
                }
            }

            override fun onDenied(permissions: List<String>, never: Boolean) {
                showPermissionRationale()
            }
        })

        // The banner goes into the content frame.
        showBannerAd(findViewById<FrameLayout>(ViewIds.contentFrame))

    }

    /**
     * Runs on every resume when XXPermissions.isGranted returns true, so the list is rebuilt after leaving and
     * returning to the page.
     */
    override fun onPageResume() {
        super.onPageResume()
        if (XXPermissions.isGranted(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            loadScreenshots()
        }
    }

    /**
     * Tells the two bottom buttons apart by comparing the clicked view with each one.
     */
    fun onBtnClick(v: View) {
        if (v == findViewById<QMUIAlphaTextView>(ViewIds.qtvAllCheck)) {
            // The button's selected state is flipped first, and the new value is what checkAll
            // receives.
            findViewById<TextView>(ViewIds.qtvAllCheck).isSelected = !findViewById<TextView>(ViewIds.qtvAllCheck).isSelected
            adapter.checkAll(findViewById<TextView>(ViewIds.qtvAllCheck).isSelected)
        } else if (v == findViewById<QMUIAlphaTextView>(ViewIds.qtvDelete)) {
            if (adapter.checkModels.isNotEmpty()) {
                // Deletion continues in onAdFinished after the ad.
                showAd()
            } else {
                showWarningTip(findViewById<QMUITopBarLayout>(ViewIds.topBar), "未选择图片！")
            }
        }
    }

    override fun onAdFinished() {
        // Posting through the top bar puts the dialog on the UI thread's queue, so it is built
        // after the ad callback has returned.
        findViewById<QMUITopBarLayout>(ViewIds.topBar).post(DeleteConfirmRunnable())
    }

    /**
     * Holds no state, so one shared instance in the companion serves every dialog.
     */
    private class CancelDeleteListener: QMUIDialogAction.ActionListener {

        override fun onClick(dialog: QMUIDialog, index: Int) {
            dialog.dismiss()
        }

        companion object {
            val CANCEL_LISTENER = CancelDeleteListener()
        }
    }

    /**
     * Inner, so the dialog can use the activity as its context and reach the adapter.
     */
    private inner class DeleteConfirmRunnable: Runnable {

        override fun run() {
            val builder = QMUIDialog.MessageDialogBuilder(this@ScreenshotCleanupActivity)
            builder.setMessage("确定删除吗？")
            builder.addAction("取消", CancelDeleteListener.CANCEL_LISTENER)
            builder.addAction("确定", ConfirmDeleteListener())
            builder.show()
        }

        private inner class ConfirmDeleteListener: QMUIDialogAction.ActionListener {

            override fun onClick(dialog: QMUIDialog, index: Int) {
                dialog.dismiss()

                // The progress text stays up until DeleteDoneTask dismisses it, and the file work
                // runs on a new thread so it does not block the UI.
                this@ScreenshotCleanupActivity.showProgressText("正在删除...")
                Thread(DeleteFilesTask()).start()
            }

            // Deletes the checked files in the background and updates the list on the UI thread
            private inner class DeleteFilesTask: Runnable {
                /**
                 * Captures one model, so each queued removal acts on its own item.
                 */
                private inner class RemoveItemTask(private val model: MediaModel): Runnable {
                    override fun run() {
                        adapter.remove(model)
                    }
                }

                override fun run() {
                    // Each file is deleted and its removal queued before the next file is handled;
                    // checkModels is cleared only after the loop has ended.
                    for (model in adapter.checkModels) {
                        AppUtils.deleteFile(this@ScreenshotCleanupActivity, model.path)
                        this@ScreenshotCleanupActivity.runOnUiThread(RemoveItemTask(model))
                    }
                    adapter.checkModels.clear()

                    // runOnUiThread from a worker thread posts to the main queue in order, so this
                    // task runs after every RemoveItemTask queued above.
                    this@ScreenshotCleanupActivity.runOnUiThread(DeleteDoneTask())
                }

                private inner class DeleteDoneTask : Runnable {
                    override fun run() {
                        this@ScreenshotCleanupActivity.dismissProgress()

                        this@ScreenshotCleanupActivity.showTip(findViewById<QMUITopBarLayout>(ViewIds.topBar), "删除成功~")
                        // Sets the all-check icon to its unchecked picture because the checked set
                        // has been cleared.
                        findViewById<QMUIAlphaTextView>(ViewIds.qtvAllCheck).setCompoundDrawables(null, loadDrawableWithBounds(R.mipmap.ic_all_check_f), null, null)

                        // Shows the empty view and disables both buttons if every item was
                        // deleted.
                        updateViewState()
                    }
                }
            }

        }
        
    }
}
