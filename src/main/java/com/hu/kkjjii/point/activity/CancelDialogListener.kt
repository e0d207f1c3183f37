package com.hu.kkjjii.point.activity

import com.qmuiteam.qmui.widget.dialog.b_2
import com.qmuiteam.qmui.widget.dialog.c_2

/**
 * Closes the dialog only; holds no state, so one shared instance suffices.
 */
object CancelDialogListener : c_2.b_2 {
    override fun a(dialog: b_2, index: Int) {
        dialog.dismiss()
    }
}
