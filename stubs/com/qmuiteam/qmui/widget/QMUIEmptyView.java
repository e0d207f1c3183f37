// Stand-in for QMUI's QMUIEmptyView: a centred column with a spinner (while loading), a title, a detail
// line and an optional button. show fills and shows it, hide hides it.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class QMUIEmptyView extends LinearLayout {
    private final ProgressBar loadingView;
    private final TextView titleView;
    private final TextView detailView;
    private final Button button;

    public QMUIEmptyView(Context context) {
        this(context, null);
    }

    public QMUIEmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The AttributeSet only reaches super, so titles, detail text, button text and loading set in
     * layout XML are ignored; QMUI's QMUIEmptyView reads them from its styled attributes and shows
     * them.
     */
    public QMUIEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        loadingView = new ProgressBar(context);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setGravity(Gravity.CENTER);
        detailView = new TextView(context);
        detailView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        detailView.setGravity(Gravity.CENTER);
        button = new Button(context);
        button.setAllCaps(false);
        int gap = Math.round(12 * getResources().getDisplayMetrics().density);
        for (View child : new View[]{loadingView, titleView, detailView, button}) {
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.topMargin = gap;
            child.setVisibility(GONE);
            addView(child, lp);
        }
    }

    /**
     * Shows the view: a spinner when loading, the title and detail when not null or empty, and a
     * button with the listener when buttonText is not null.
     */
    public void show(boolean loading, String title, String detail, String buttonText, View.OnClickListener listener) {
        loadingView.setVisibility(loading ? VISIBLE : GONE);
        setText(titleView, title);
        setText(detailView, detail);
        button.setText(buttonText);
        button.setOnClickListener(listener);
        button.setVisibility(buttonText != null ? VISIBLE : GONE);
        setVisibility(VISIBLE);
    }

    /** Hides the view and clears what it showed. */
    public void hide() {
        setVisibility(GONE);
        loadingView.setVisibility(GONE);
        setText(titleView, null);
        setText(detailView, null);
        button.setOnClickListener(null);
        button.setVisibility(GONE);
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }
}
