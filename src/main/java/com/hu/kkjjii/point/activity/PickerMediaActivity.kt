/*
 * Shows a four-column grid of local images or videos, lets the user select some, and returns the
 * selection to the caller. A caller uses the companion's launch, which passes type, min and max as
 * intent extras and registers a one-off result launcher. initView reads those extras, builds the
 * adapter, requests storage permission and, once granted, fills the adapter through AppUtils
 * callbacks; loadOnStart reloads whenever the read and write storage permissions are already
 * granted. The top-bar right button checks the selection count and finishes with RESULT_OK and the
 * "pickerMedia" extra, which ActivityResultHandler forwards to the listener.
 */
package com.hu.kkjjii.point.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.FrameLayout

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.hu.kkjjii.point.R
import com.hu.kkjjii.point.ViewIds
import com.hu.kkjjii.point.c.AdBaseActivity
import com.hu.kkjjii.point.adapter.MediaAdapter
import com.hu.kkjjii.point.entity.MediaModel
import com.hu.kkjjii.point.util.AppUtils
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import java.util.UUID

class PickerMediaActivity : AdBaseActivity() {
    private lateinit var adapter: MediaAdapter
    /**
     * 1 loads images and any other value loads videos; the label switches to the video text only
     * when the value is 2.
     */
    private var mediaType = 1
    private var mediaLabel = "图片"
    /**
     * maxCount is handed to the adapter as its cap, while minCount is enforced only in
     * submitSelection.
     */
    private var maxCount = 1
    private var minCount = 1

    override fun getLayoutResId(): Int {
        return R.layout.activity_picker_media
    }

    override fun initView() {
        findViewById<QMUITopBarLayout>(ViewIds.topBar).addLeftBackImageButton().setOnClickListener { finish() }
        findViewById<QMUITopBarLayout>(ViewIds.topBar).addRightTextButton("下一步", R.id.top_bar_right_text).setOnClickListener { submitSelection() }

        // Each field keeps its default when the matching extra is absent, so a bare intent picks
        // one image.
        mediaType = intent.getIntExtra("type", mediaType)
        if (mediaType == 2) {
            mediaLabel = "视频"
        }
        findViewById<QMUITopBarLayout>(ViewIds.topBar).setTitle(mediaLabel)
        maxCount = intent.getIntExtra("max", maxCount)
        minCount = intent.getIntExtra("min", minCount)

        // The adapter starts empty and is filled later by loadImages or loadVideos.
        adapter = MediaAdapter(ArrayList(), maxCount)
        
        val mediaRecyclerView = findViewById<RecyclerView>(ViewIds.recyclerPickerMedia)
        mediaRecyclerView.layoutManager = GridLayoutManager(this, 4)
        mediaRecyclerView.adapter = adapter
        (mediaRecyclerView.itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)

        showBannerAd(findViewById<FrameLayout>(ViewIds.contentFrame))

        // A full grant loads media right away, while a partial grant or a denial swaps the empty
        // view for the permission prompt.
        val permissions = XXPermissions.with(this)
        permissions.permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        permissions.request(object : OnPermissionCallback {
            override fun onGranted(permissions: List<String>, all: Boolean) {
                if (all) {
                    if (mediaType == 1) {
                        loadImages()
                    } else {
                        loadVideos()
                    }
                } else {
                    showPermissionPrompt()
                }
            }

            override fun onDenied(permissions: List<String>, never: Boolean) {
                showPermissionPrompt()
            }
        })
    }

    /**
     * When both read and write storage permissions are held, this shows a loading state and
     * reloads the list, so the grid refreshes after the user grants access from the settings page.
     */
    override fun loadOnStart() {
        super.loadOnStart()
        if (XXPermissions.isGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            findViewById<QMUIEmptyView>(ViewIds.emptyView).show(true, "正在加载...", null, null, null)
            if (mediaType == 1) {
                loadImages()
            } else {
                loadVideos()
            }
        }
    }

    /**
     * Runs after every load, so the loading message is replaced either by the grid or by a "none"
     * message built from mediaLabel.
     */
    private fun updateEmptyView() {
        if (adapter.itemCount > 0) {
            findViewById<QMUIEmptyView>(ViewIds.emptyView).hide()
        } else {
            findViewById<QMUIEmptyView>(ViewIds.emptyView).show(false, "暂无$mediaLabel", null, null, null)
        }
    }

    /**
     * Each result replaces the whole adapter list rather than appending to it.
     */
    private fun loadImages() {
        AppUtils.queryImages(this, object : AppUtils.MediaLoadCallback {
            override fun onMediaLoaded(mediaList: ArrayList<MediaModel>) {
                adapter.setList(mediaList)
                updateEmptyView()
            }
        })
    }

    private fun loadVideos() {
        AppUtils.queryVideos(this, object : AppUtils.MediaLoadCallback {
            override fun onMediaLoaded(mediaList: ArrayList<MediaModel>) {
                adapter.setList(mediaList)
                updateEmptyView()
            }
        })
    }

    /**
     * Two checks run before returning anything; for example, with minCount 3 and 2 images
     * selected, the tip reads "最少3张图片", and the unit switches to "个" for videos.
     */
    private fun submitSelection() {
        if (adapter.getSelectedMedia().isEmpty()) {
            showTip(findViewById<QMUITopBarLayout>(ViewIds.topBar), "请选择$mediaLabel")
            return
        }
        if (adapter.getSelectedMedia().size < minCount) {
            val unit = if (mediaType == 1) "张" else "个"
            showTip(findViewById<QMUITopBarLayout>(ViewIds.topBar), "最少$minCount$unit$mediaLabel")
            return
        }
        val resultIntent = Intent()
        resultIntent.putExtra("pickerMedia", adapter.getSelectedMedia())
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    /**
     * The button opens the system permission page for read and write storage, and returning from
     * it triggers loadOnStart's check.
     */
    private fun showPermissionPrompt() {
        findViewById<QMUIEmptyView>(ViewIds.emptyView).show(false, "未授予访问存储权限，无法访问本地" + mediaLabel + "！", "", "去授权", View.OnClickListener { v: View? ->
            XXPermissions.startPermissionActivity(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        })
    }

    /**
     * Receives the picked list from launch and launchWithMax.
     */
    interface OnMediaPickedListener {
        fun onMediaPicked(mediaList: ArrayList<MediaModel>)
    }

    companion object Launcher {
        /**
         * A null activity returns silently without launching anything.
         */
        fun launch(activity: ComponentActivity?, type: Int, min: Int, max: Int, listener: OnMediaPickedListener?) {
            if (activity == null) {
                return
            }
            val intent = Intent(activity, PickerMediaActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("max", max)
            intent.putExtra("min", min)
            val contract = ActivityResultContracts.StartActivityForResult()
            val callback = ActivityResultHandler(listener)
            // Each call registers a fresh launcher with its own handler, so every launch reports
            // to the listener passed in that call.
            // Registered without a lifecycle: registering after the activity has started throws.
            activity.activityResultRegistry.register(UUID.randomUUID().toString(), contract, callback).launch(intent)
        }

        /**
         * Fixes the minimum at 1, so only the upper bound is chosen by the caller.
         */
        fun launchWithMax(activity: ComponentActivity?, type: Int, maxCount: Int, listener: OnMediaPickedListener?) {
            launch(activity, type, 1, maxCount, listener)
        }

        // Hands a non-empty picked list back to the listener
        private class ActivityResultHandler(private val listener: OnMediaPickedListener?) : ActivityResultCallback<ActivityResult> {

            /**
             * A back press or the top-bar back button finishes without setResult, so the result is
             * not OK and the listener is never called; a missing extra, an empty list or a null
             * listener is also dropped silently.
             */
            override fun onActivityResult(result: ActivityResult) {
                if (result.resultCode == Activity.RESULT_OK && result.data != null) {
                    val data = result.data
                    val pickerMedia = data!!.getParcelableArrayListExtra<MediaModel>("pickerMedia")
                    if (pickerMedia != null && !pickerMedia.isEmpty()) {
                        if (this.listener != null) {
                            this.listener.onMediaPicked(pickerMedia)
                        }
                    }
                }
            }
        }
    }
}
