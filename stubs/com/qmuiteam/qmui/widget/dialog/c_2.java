// Stand-in for QMUI's QMUIDialogAction: only its click-listener interface is called.
package com.qmuiteam.qmui.widget.dialog;

public class c_2 {

    /** Called with the dialog and the button's index (in the order the builder added them). */
    public interface b_2 {
        void a(com.qmuiteam.qmui.widget.dialog.b_2 dialog, int index);
    }
}
