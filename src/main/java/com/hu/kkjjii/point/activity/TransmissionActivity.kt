/*
 * Shows the progress of sending picked images or videos to one address and runs the transfer on a
 * background thread. Its data lives in the shared TransferState. initTransmissionData either
 * reuses a list and address already stored there or copies them from the launch intent, and only
 * freshly copied data starts TransferState.startTransfer. SendFileEvent updates arrive on the main
 * thread and refresh single rows, while an event with position -1 ends the run with a blocking
 * dialog that closes the screen. initViews clears the isDestroyed flag and onDestroy sets it.
 */
package com.hu.kkjjii.point.activity

import android.content.Context
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.hu.kkjjii.point.R
import com.hu.kkjjii.point.adapter.MediaAdapter2
import com.hu.kkjjii.point.c.AdBaseActivity
import com.hu.kkjjii.point.entity.MediaModel
import com.hu.kkjjii.point.entity.event.SendFileEvent
import com.hu.kkjjii.point.entity.event.TransmissionType
import com.hu.kkjjii.point.util.TransferState
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import kotlinx.android.synthetic.main.activity_transmission.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class TransmissionActivity : AdBaseActivity() {
    private lateinit var mediaAdapter: MediaAdapter2

    override fun getLayoutId(): Int {
        return R.layout.activity_transmission
    }

    override fun initViews() {
        // Cleared on every creation so TransferState shows this screen as alive again after an
        // earlier onDestroy set the flag.
        TransferState.isDestroyed = false
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        recycler_transmission.layoutManager = LinearLayoutManager(this)
        (recycler_transmission.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        showBannerAd(contentFrame)
        // Runs before the type check, so transmissionType has already been updated from the intent
        // when it is tested below.
        val initResult = initTransmissionData()
        if (TransferState.transmissionType == 1 || TransferState.transmissionType == 2) {
            mediaAdapter = MediaAdapter2()
            recycler_transmission.adapter = mediaAdapter
            // Example: a first launch with type 2 and three videos returns 0 and starts the
            // thread; reopening while TransferState still holds the list and address returns 2, so
            // the transfer is not started twice; 1 starts nothing.
            if (initResult == 0) {
                Thread { TransferState.startTransfer() }.start()
            }
        }
    }

    /**
     * Runs on the main thread, so adapter and RecyclerView calls are allowed whichever thread
     * posts the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doSendFileEvent(event: SendFileEvent) {
        val message = when (event.type) {
            // Row-level events return early; only SUCCESS, or another type, with position -1 falls
            // through to the dialog.
            TransmissionType.SENDING -> {
                mediaAdapter.notifyItemChanged(event.position)
                recycler_transmission.scrollToPosition(event.position)
                return
            }
            TransmissionType.PROGRESS -> {
                mediaAdapter.notifyItemChanged(event.position)
                return
            }
            TransmissionType.SUCCESS -> {
                // A position of -1 is treated as the result of the whole batch rather than of one
                // row.
                if (event.position != -1) {
                    mediaAdapter.notifyItemChanged(event.position)
                    return
                }
                "发送完成！"
            }
            else -> {
                if (event.position != -1) {
                    mediaAdapter.notifyItemChanged(event.position)
                    return
                }
                "发送失败！请检查两台设备是否在同一网络下！"
            }
        }
        // Neither an outside touch nor back closes this dialog, so the only way out is the button,
        // which also finishes the activity.
        QMUIDialog.MessageDialogBuilder(this)
            .setMessage(message)
            .addAction("知道了", object : QMUIDialogAction.ActionListener {
                override fun onClick(dialog: QMUIDialog, index: Int) {
                    dialog.dismiss()
                    finish()
                }
            })
            .setCanceledOnTouchOutside(false)
            .setCancelable(false)
            .show()
    }

    /**
     * Returns 0 when new data was taken from the intent, 2 when data was already present,
     * 1 on error (the activity is finished then).
     */
    private fun initTransmissionData(): Int {
        // Reuse needs both a non-empty list and a non-empty address; the title then comes from the
        // stored type.
        if (!TransferState.mediaList.isNullOrEmpty() && !TransferState.address.isNullOrEmpty()) {
            when (TransferState.transmissionType) {
                1 -> topBar.setTitle("图片")
                2 -> topBar.setTitle("视频")
            }
            return 2
        }
        val errorMessage: String
        val address = intent.getStringExtra("transmissionAddress")
        if (!address.isNullOrEmpty()) {
            TransferState.address = address
            // The stored type is the fallback, so an intent without this extra keeps the previous
            // type.
            TransferState.transmissionType = intent.getIntExtra(
                "transmissionType",
                TransferState.transmissionType
            )
            when (TransferState.transmissionType) {
                1 -> {
                    topBar.setTitle("图片")
                    val mediaModels = intent.getParcelableArrayListExtra<MediaModel>("transmissionData")
                    if (!mediaModels.isNullOrEmpty()) {
                        // Clearing first replaces any list left from an earlier transfer instead
                        // of appending to it.
                        TransferState.mediaList.clear()
                        TransferState.mediaList.addAll(mediaModels)
                        return 0
                    }
                    errorMessage = "图片错误！"
                }
                2 -> {
                    topBar.setTitle("视频")
                    val mediaModels = intent.getParcelableArrayListExtra<MediaModel>("transmissionData")
                    if (!mediaModels.isNullOrEmpty()) {
                        TransferState.mediaList.clear()
                        TransferState.mediaList.addAll(mediaModels)
                        return 0
                    }
                    errorMessage = "视频错误！"
                }
                else -> {
                    // An unknown type finishes without a toast, unlike the other error paths.
                    finish()
                    return 1
                }
            }
        } else {
            errorMessage = "传输错误！"
        }
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show()
        finish()
        return 1
    }

    override fun onDestroy() {
        super.onDestroy()
        // Set after super.onDestroy so anything reading TransferState.isDestroyed sees the screen
        // is gone; initViews resets it on the next creation.
        TransferState.isDestroyed = true
    }

    companion object {

        fun start(
            context: Context,
            transmissionType: Int,
            mediaModels: ArrayList<MediaModel>,
            address: String
        ) {
            // These three extra keys must match the ones read in initTransmissionData, or the new
            // screen reports an error and finishes.
            context.startActivity<TransmissionActivity>(
                "transmissionType" to transmissionType,
                "transmissionData" to mediaModels,
                "transmissionAddress" to address
            )
        }

    }
}
