// Stand-in for QMUI's QMUIDialogAction: only its click-listener interface is called.
package com.qmuiteam.qmui.widget.dialog;

public class QMUIDialogAction {

    /** Called with the dialog and the button's index (in the order the builder added them). */
    public interface ActionListener {
        void onClick(QMUIDialog dialog, int index);
    }
}
