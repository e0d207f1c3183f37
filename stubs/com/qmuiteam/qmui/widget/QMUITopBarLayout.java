// Stand-in for QMUI's QMUITopBarLayout: a bar with a centred title, a back button on the left,
// and image or text buttons on the right, built from Android's own widgets.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;

public class QMUITopBarLayout extends FrameLayout {
    private final LinearLayout leftBox;
    private final LinearLayout rightBox;
    private TextView titleView;
    private QMUIAlphaTextView backButton;

    public QMUITopBarLayout(Context context) {
        this(context, null);
    }

    public QMUITopBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QMUITopBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMinimumHeight(dp(56));
        leftBox = box(Gravity.START | Gravity.CENTER_VERTICAL);
        rightBox = box(Gravity.END | Gravity.CENTER_VERTICAL);
    }

    /** Sets the title shown in the middle of the bar. */
    public TextView setTitle(String title) {
        if (titleView == null) {
            titleView = new TextView(getContext());
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            lp.leftMargin = lp.rightMargin = dp(64);
            addView(titleView, lp);
        }
        titleView.setText(title);
        return titleView;
    }

    /** Adds the back button (a "<" in place of QMUI's arrow image) on the left the first time, and returns it. */
    public QMUIAlphaTextView addLeftBackImageButton() {
        // Repeat calls return the same button here, while QMUI adds a new back button, an image
        // button, on every call.
        if (backButton == null) {
            backButton = new QMUIAlphaTextView(getContext());
            backButton.setText("<");
            backButton.setContentDescription("返回");
            backButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            backButton.setGravity(Gravity.CENTER);
            backButton.setPadding(dp(16), 0, dp(16), 0);
            backButton.setClickable(true);
            leftBox.addView(backButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        return backButton;
    }

    /** Adds an image button with the given drawable and view id on the right. */
    public QMUIAlphaImageButton addRightImageButton(int drawableRes, int id) {
        QMUIAlphaImageButton button = new QMUIAlphaImageButton(getContext());
        button.setId(id);
        button.setImageResource(drawableRes);
        button.setBackground(null);
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        button.setPadding(dp(12), dp(12), dp(12), dp(12));
        rightBox.addView(button, new LinearLayout.LayoutParams(dp(48), dp(48)));
        return button;
    }

    /** Adds a text button with the given text and view id on the right. */
    public Button addRightTextButton(String text, int id) {
        Button button = new Button(getContext());
        button.setId(id);
        button.setText(text);
        button.setAllCaps(false);
        button.setBackground(null);
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setPadding(dp(16), 0, dp(16), 0);
        rightBox.addView(button, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return button;
    }

    private LinearLayout box(int gravity) {
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.HORIZONTAL);
        box.setGravity(Gravity.CENTER_VERTICAL);
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity));
        return box;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
