package com.hu.kkjjii.point.activity;

import com.qmuiteam.qmui.widget.dialog.b_2;
import com.qmuiteam.qmui.widget.dialog.c_2;

/**
 * One stateless instance that only dismisses the dialog, shared by every caller.
 */
final class DismissDialogListener implements c_2.b_2 {
   public static final DismissDialogListener INSTANCE = new DismissDialogListener();

   @Override
   public final void a(b_2 dialog, int index) {
      dialog.dismiss();
   }
}
