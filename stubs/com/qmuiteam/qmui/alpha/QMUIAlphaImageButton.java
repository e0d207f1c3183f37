// Stand-in for QMUI's QMUIAlphaImageButton: an ImageButton drawn at half opacity while pressed or disabled.
package com.qmuiteam.qmui.alpha;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class QMUIAlphaImageButton extends ImageButton {

    public QMUIAlphaImageButton(Context context) {
        super(context);
    }

    public QMUIAlphaImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QMUIAlphaImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Always fades; QMUI's button lets setChangeAlphaWhenPress and setChangeAlphaWhenDisable
        // turn it off.
        setAlpha(isEnabled() && !isPressed() ? 1f : 0.5f);
    }
}
