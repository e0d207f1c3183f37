// Stand-in for QMUI's QMUIAlphaTextView: a TextView drawn at half opacity while pressed or disabled.
package com.qmuiteam.qmui.alpha;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class QMUIAlphaTextView extends TextView {

    public QMUIAlphaTextView(Context context) {
        super(context);
    }

    public QMUIAlphaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QMUIAlphaTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setAlpha(isEnabled() && !isPressed() ? 1f : 0.5f);
    }
}
