/*
 * Lets the user pick images or videos, scan for a receiving device, and hand the selection to the
 * transfer screen. The image and video buttons open the picker with type 1 or 2. The picked list
 * and type are carried through launchScanForResult, which launches ScanActivity. On an OK result
 * with a non-empty "ipAddress" extra, it starts TransmissionActivity and closes this screen. On
 * start it also checks whether the hotspot is on and, if not, offers to open the system tethering
 * settings, then re-checks when the user returns, reusing the same reflected Method.
 */
package com.hu.kkjjii.point.activity

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.wifi.WifiManager
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import com.hu.kkjjii.point.R
import com.hu.kkjjii.point.c.AdBaseActivity
import com.hu.kkjjii.point.entity.MediaModel
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import kotlinx.android.synthetic.main.activity_send_middle.*
import org.jetbrains.anko.startActivity
import java.lang.reflect.Method
import java.util.UUID

class SendMiddleActivity : AdBaseActivity() {
    /**
     * Assigned in initViews before checkHotspotState, which reads it at once; the tether settings
     * callback also reads it for the re-check.
     */
    private lateinit var wifiManager: WifiManager

    override fun getLayoutId(): Int {
        return R.layout.activity_send_middle
    }

    override fun initViews() {
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        // Image picks go on with type 1 and video picks below with type 2; the same number reaches
        // TransmissionActivity, which accepts only 1 and 2.
        btnImage.setOnClickListener {
            PickerMediaActivity.launchWithMax(
                this@SendMiddleActivity,
                1,
                50,
                object
                    : PickerMediaActivity.OnMediaPickedListener {
                    override fun onMediaPicked(mediaList: ArrayList<MediaModel>) {
                        launchScanForResult(
                            1,
                            mediaList
                        )
                    }

                }
            )
        }
        btnVideo.setOnClickListener {
            PickerMediaActivity.launchWithMax(
                this@SendMiddleActivity,
                2,
                50,
                object
                    : PickerMediaActivity.OnMediaPickedListener {
                    override fun onMediaPicked(mediaList: ArrayList<MediaModel>) {
                        launchScanForResult(
                            2,
                            mediaList
                        )
                    }

                }
            )
        }
        // Contacts go to their own picker and skip the scan step used for media.
        btnContacts.setOnClickListener { startActivity<PickerContactsActivity>() }
        // Must be set before the next line, because checkHotspotState calls the reflected method
        // on it immediately.
        wifiManager = getSystemService(WifiManager::class.java)
        checkHotspotState()
        showBannerAd(contentFrame)
    }

    private fun checkHotspotState() {
        // isWifiApEnabled is not public API, so it is called via reflection
        val method: Method =
            wifiManager.javaClass.getDeclaredMethod("isWifiApEnabled")
        method.isAccessible = true
        // The reflected result is cast straight to Boolean, and the same Method object is handed
        // to the settings listener so the later re-check does not look it up again.
        val apOpen = method.invoke(wifiManager) as Boolean
        if (apOpen) {
            println("isApOpen")
        } else {
            println("isApClose")
            // Shown only when the hotspot is off; the first action only dismisses, and the second
            // opens the tethering settings.
            QMUIDialog.MessageDialogBuilder(this)
                .setMessage("未开启热点，建议开启热点传输，以免产生不必要的流量费用！")
                .addAction("取消", CancelDialogListener)
                .addAction(
                    "去开热点",
                    OpenHotspotSettingsListener(this, apOpen, method)
                )
                .show()
        }
    }

    /**
     * Reached only from the tether settings callback, once the re-check finds the hotspot on.
     */
    private fun showHotspotEnabledTip() {
        QMUIDialog.MessageDialogBuilder(this)
            .setMessage("热点已开启，建议关闭移动数据，以免产生不必要的流量费用！")
            .addAction("知道了", DismissDialogListener)
            .show()
    }

    /**
     * The callback captures type and mediaList and passes them on unchanged once the scan returns
     * an address; a cancelled scan, missing data or an empty address leaves this screen open with
     * nothing started.
     */
    private fun launchScanForResult(type: Int, mediaList: ArrayList<MediaModel>) {
        // Registered without a lifecycle: registering after the activity has started throws.
        activityResultRegistry.register(
            UUID.randomUUID().toString(),
            ActivityResultContracts.StartActivityForResult(),
            object :
                ActivityResultCallback<ActivityResult> {
                override fun onActivityResult(result: ActivityResult) {
                    if (result.resultCode == Activity.RESULT_OK && result.data != null) {
                        val intent: Intent = result.data!!
                        val address: String? = intent.getStringExtra("ipAddress")
                        if (!address.isNullOrEmpty()) {
                            TransmissionActivity.start(
                                this@SendMiddleActivity,
                                type,
                                mediaList,
                                address
                            )
                            // Finishing removes this screen, so going back from the transfer
                            // screen does not return here.
                            finish()
                        }
                    }
                }
            })
            .launch(Intent(this, ScanActivity::class.java))
    }

    /**
     * This listener and DismissDialogListener behave the same: each only dismisses its dialog.
     */
    private object CancelDialogListener :
        QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog, index: Int) {
            dialog.dismiss()
        }
    }

    private object DismissDialogListener :
        QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog, index: Int) {
            dialog.dismiss()
        }
    }

    /**
     * Holds the activity, the last known hotspot state and the reflected method so the nested
     * result callback can re-check later; that callback overwrites apOpen.
     */
    private class OpenHotspotSettingsListener(
        val activity: SendMiddleActivity,
        var apOpen: Boolean,
        val method: Method
    ) :
        QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog, index: Int) {
            dialog.dismiss()
            // Explicit component for the Settings app's tethering screen; the dollar sign is
            // escaped so Kotlin does not read it as a string template.
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.component = ComponentName(
                "com.android.settings",
                "com.android.settings.Settings\$TetherSettingsActivity"
            )
            // Each tap registers a new entry on the activity's registry under a fresh random key.
            activity.activityResultRegistry.register(
                UUID.randomUUID().toString(),
                ActivityResultContracts.StartActivityForResult(),
                TetherSettingsResultCallback(this)
            )
                .launch(intent)
        }

        // Re-checks the hotspot state after returning from the tethering settings
        private class TetherSettingsResultCallback(
            private val listener:
            OpenHotspotSettingsListener
        ) : ActivityResultCallback<ActivityResult> {
            override fun onActivityResult(result: ActivityResult?) {
                // The result itself is ignored; the state is read again through the same reflected
                // isWifiApEnabled, whatever the result code.
                listener.apOpen = listener.method.invoke(listener.activity.wifiManager) as Boolean
                if (listener.apOpen) {
                    listener.activity.showHotspotEnabledTip()
                }
            }
        }
    }
}
