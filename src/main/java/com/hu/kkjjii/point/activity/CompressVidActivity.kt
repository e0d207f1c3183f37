/*
 * Previews a batch of videos passed in the intent and compresses them one at a time with FFmpeg,
 * scaling resolution and bitrate by two user-set percentages. The preview ties a VideoView, a play
 * button and a seek bar together, with ProgressHandler polling the playback position; onPause and
 * onResume park and restore that position in the seek bar. Compression starts only after storage
 * permissions are granted. Each CompressTask result (onSuccess or onError) is recorded on the
 * adapter, bumps a counter and starts the next video, so only one task runs at a time. The finish
 * dialog appears once the success and failure counts add up to the list size.
 */
package com.hu.kkjjii.point.activity

import android.Manifest
import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.hu.kkjjii.point.App
import com.hu.kkjjii.point.R
import com.hu.kkjjii.point.adapter.CompressAdapter
import com.hu.kkjjii.point.c.AdBaseActivity
import com.hu.kkjjii.point.entity.MediaModel
import com.hu.kkjjii.point.entity.RxFFmpegMediaInfo
import com.hu.kkjjii.point.util.AppUtils
import com.hu.kkjjii.point.util.CompressTask
import com.hu.kkjjii.point.util.FileNameUtil
import com.hu.kkjjii.point.util.PermissionUtil
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import kotlinx.android.synthetic.main.activity_compress_vid.*

class CompressVidActivity : AdBaseActivity(), CompressTask.CompressCallback {
    private lateinit var videos: ArrayList<MediaModel>
    private lateinit var adapter: CompressAdapter
    private var seeking = false//是否正在拖动进度条
    private var compressing = false//是否正在压缩
    // Also selects which adapter row progress callbacks update; it only ever moves forward.
    private var compressIndex = 0//压缩的是第几个视频
    // Holds the latest task so onDestroy can dispose it.
    private var compressTask: CompressTask? = null
    private var successCount = 0//压缩成功
    private var failCount = 0//压缩失败
    private val progressHandler = ProgressHandler()
    private var pixelScale: Float = 0.5F// 像素压缩率
    private var qualityScale: Float = 0.5F// 画质压缩率

    override fun getLayoutId() = R.layout.activity_compress_vid

    override fun initViews() {
        topBar.setTitle("视频压缩")
        topBar.addLeftBackImageButton().setOnClickListener {
            doOnBackPressed()
        }
        val vids = intent.getParcelableArrayListExtra<MediaModel>("VIDS")
        // A missing or empty list finishes the screen before the lateinit fields are set, so
        // nothing below runs.
        if (null == vids || vids.isEmpty()) {
            Toast.makeText(this, "视频错误！", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        videos = vids
        adapter = CompressAdapter(videos)
        adapter.setOnItemClickListener { _, _, position ->
            loadVideo(position)
        }
        recycler_compress_vid.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recycler_compress_vid.adapter = adapter
        (recycler_compress_vid.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        bindListeners()
        loadVideo(0)
        showBannerAd(contentFrame)
    }

    @SuppressLint("SetTextI18n")
    private fun bindListeners() {
        video_view.setOnCompletionListener {
            img_click.setImageResource(R.mipmap.ic_video_play)
            // Rewinds to 100 ms, the same start point that loadVideo and onResume use.
            video_view.seekTo(100)
            sb_video.progress = 0
        }
        img_click.setOnClickListener {
            if (video_view.isPlaying) {
                video_view.pause()
                img_click.setImageResource(R.mipmap.ic_video_play)
            } else {
                video_view.start()
                img_click.setImageResource(R.mipmap.ic_video_pause)
                // Starts the polling loop, which stops on its own once playback is no longer
                // running.
                progressHandler.tick()
            }
        }
        sb_video.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Fires for user drags and for the poller's updates alike.
                tv_video_time_start.text = AppUtils.formatTime(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // Keeps the poller from overwriting the bar during a drag; the seek happens only
                // on release.
                seeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seeking = false
                video_view.seekTo(sb_video.progress)
            }
        })
        sb_pixel.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Offsets progress by 10 so the scale never reaches zero; progress 40 shows 50%
                // and sets 0.5.
                val value = 10 + progress
                pixelScale = value / 100F
                tv_pixel.text = "$value%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        sb_quality.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Same mapping as the pixel slider, feeding the bitrate multiplier instead.
                val value = 10 + progress
                qualityScale = value / 100F
                tv_quality.text = "$value%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        qib_save.setOnClickListener {
            PermissionUtil.requestPermissions(this, object : PermissionUtil.PermissionCallback {
                override fun onGranted() {
                    // Locks the sliders and the save button so every video in the batch uses the
                    // same scales.
                    sb_pixel.isEnabled = false
                    sb_pixel.alpha = 0.5F
                    sb_quality.isEnabled = false
                    sb_quality.alpha = 0.5F
                    qib_save.isEnabled = false
                    Toast.makeText(this@CompressVidActivity, "开始压缩", Toast.LENGTH_SHORT).show()
                    compressing = true
                    // Starts the chain at the current index; onSuccess and onError start the later
                    // videos.
                    compressVideo(videos[compressIndex].path)
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    private fun compressVideo(path: String) {
        val videoInfo = RxFFmpegMediaInfo(path)
        videoInfo.print()
        // Each output gets a newly generated name under the app's movies path.
        val outputFile = App.getContext().moviesPath + "/" + FileNameUtil.generateName() + ".mp4"
        val commandList = RxFFmpegCommandList()
        commandList.append("-i")
        commandList.append(path)
        commandList.append("-vf")
        // Scales each side, then rounds down to an even number: width 1281 at 0.5 gives 640.5, /2
        // = 320.25, truncated to 320, times 2 = 640.
        commandList.append("scale=trunc(iw*${pixelScale}/2)*2:trunc(ih*${pixelScale}/2)*2")
        commandList.append("-b:v")
        // Target video bitrate is the source bitrate times qualityScale, e.g. 2000 at 0.5 gives
        // 1000.0.
        commandList.append("${videoInfo.getBitRate() * qualityScale} k")
        commandList.append(outputFile)
        try {
            val task = CompressTask(this)
            task.setCallback(this)
            task.setOutputPath(outputFile)
            compressTask = task
            // The task is the subscriber, so FFmpeg progress and results reach this activity
            // through its callbacks.
            RxFFmpegInvoke.getInstance().runCommandRxJava(commandList.build()).subscribe(task)
        } catch (e: Exception) {
            e.printStackTrace()
            // A launch failure is handled like a compression failure, so the batch moves on to the
            // next video.
            onError(e.message, outputFile)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun loadVideo(position: Int) {
        // Pauses the current clip before switching the preview to the tapped item.
        if (video_view.isPlaying) {
            video_view.pause()
        }
        val data = videos[position]
        video_view.setVideoPath(data.path)
        video_view.seekTo(100)
        sb_video.progress = 0
        // The bar's range is the item's durationV, while its progress is later set from VideoView
        // positions.
        sb_video.max = data.durationV.toInt()
        tv_video_time_end.text = data.duration
        tv_compress_vid_info.text = "${data.width}x${data.height}  ${data.size}"
    }

    override fun onProgress(progress: Int) {
        super.onProgress(progress)
        // Non-positive values are ignored, so the row keeps its last shown progress.
        if (progress > 0) {
            adapter.setItemProgress(compressIndex, progress)
        }
    }

    override fun onSuccess(outputPath: String?) {
        AppUtils.notifyMediaScanner(this, outputPath)
        adapter.setItemProgress(compressIndex, 100)
        successCount++
        if (successCount + failCount == videos.size) {
            showFinishDialog()
        } else {
            // The next video starts only after the previous one reports, which keeps compression
            // sequential.
            compressIndex++
            if (compressIndex < videos.size) {
                compressVideo(videos[compressIndex].path)
            }
        }
    }

    override fun onError(message: String?, outputPath: String?) {
        // Deletes the partial output and marks the row with -100, where success uses 100.
        AppUtils.deleteFile(this, outputPath)
        adapter.setItemProgress(compressIndex, -100)
        failCount++
        if (successCount + failCount == videos.size) {
            showFinishDialog()
        } else {
            compressIndex++
            if (compressIndex < videos.size) {
                compressVideo(videos[compressIndex].path)
            }
        }
    }

    override fun doOnBackPressed() {
        // Asks for confirmation only while a batch is still running.
        if (compressing) {
            QMUIDialog.MessageDialogBuilder(this)
                    .setMessage("正在压缩视频，确定要退出吗？")
                    .addAction("取消", CancelDialogListener)
                    .addAction("确定") { dialog, _ ->
                        dialog.dismiss()
                        // Finishing leads to onDestroy, which disposes the running task.
                        finish()
                    }
                    .show()
        } else {
            super.doOnBackPressed()
        }
    }

    override fun onPause() {
        if (video_view.isPlaying) {
            // Saves the position in the seek bar so onResume can seek back to it.
            sb_video.progress = video_view.currentPosition
            video_view.pause()
            img_click.setImageResource(R.mipmap.ic_video_play)
        }
        super.onPause()
    }

    override fun onResume() {
        // Progress 0 maps to 100 ms, the same start point used on load and on completion.
        if (sb_video.progress == 0) {
            video_view.seekTo(100)
        } else {
            video_view.seekTo(sb_video.progress)
        }
        super.onResume()
    }

    private fun showFinishDialog() {
        // Clears the flag so back navigation stops asking for confirmation.
        compressing = false
        QMUIDialog.MessageDialogBuilder(this)
                .setMessage("压缩结束，${successCount}个压缩成功，${failCount}压缩失败!")
                .addAction("确定", DismissDialogListener)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .show()
    }

    override fun onDestroy() {
        // Only the latest task needs disposing, since tasks run one after another.
        compressTask?.dispose()
        super.onDestroy()
    }

    // 播放时每 50ms 同步一次进度条
    private inner class ProgressHandler : Handler(Looper.getMainLooper()) {
        /**
         * After a 50 ms delay this runnable calls tick again, which forms the loop.
         */
        private val progressRunnable = Runnable { tick() }
        fun tick() {
            sendEmptyMessage(0)
        }

        override fun handleMessage(msg: Message) {
            // When playback stops or pauses, the loop ends and the play icon is restored.
            if (video_view.isPlaying) {
                if (!seeking) {
                    sb_video.progress = video_view.currentPosition
                }
                postDelayed(progressRunnable, 50)
            } else {
                img_click.setImageResource(R.mipmap.ic_video_play)
            }
        }
    }
}
