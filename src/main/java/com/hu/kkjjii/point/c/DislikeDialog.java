/*
 * A dislike dialog for the ad SDK, built in code. onCreate fills a scrolling vertical list with
 * one text row per filter word in the given DislikeInfo. Tapping a row passes the word to the
 * select listener and then dismisses the dialog, which in turn fires the dismiss listener. A
 * cancel fires only the dismiss listener.
 */
package com.hu.kkjjii.point.c;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;

/**
 * The banner's dislike dialog: lists the ad's dislike words; picking one reports it and closes the dialog.
 */
public class DislikeDialog extends TTDislikeDialogAbstract {

    private final DislikeInfo dislikeInfo;
    private WordSelectListener wordSelectListener;
    /**
     * Read only at dismissal, so it may be set at any time before then.
     */
    private DismissListener dismissListener;

    public interface WordSelectListener {
        void onWordSelected(FilterWord filterWord);
    }

    /**
     * Told when the dialog goes away (after a pick or a cancel).
     */
    public interface DismissListener {
        default void onDismissed() {
        }
    }

    public DislikeDialog(Context context, DislikeInfo dislikeInfo) {
        super(context);
        this.dislikeInfo = dislikeInfo;
        // Registered once here, so every dismissal, whether from a pick or a cancel, reaches
        // whatever listener setDismissListener stored last.
        setOnDismissListener(dialog -> {
            if (dismissListener != null) {
                dismissListener.onDismissed();
            }
        });
    }

    public void setWordSelectListener(WordSelectListener listener) {
        wordSelectListener = listener;
    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = dp(16);
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(pad, pad / 2, pad, pad / 2);
        // With no info or no words, the dialog shows an empty list.
        if (dislikeInfo != null && dislikeInfo.getFilterWords() != null) {
            for (FilterWord word : dislikeInfo.getFilterWords()) {
                TextView item = new TextView(getContext());
                item.setText(word.getName());
                item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                item.setPadding(0, pad / 2, 0, pad / 2);
                item.setOnClickListener(v -> {
                    if (wordSelectListener != null) {
                        wordSelectListener.onWordSelected(word);
                    }
                    // The select listener runs before dismiss, so it sees the word before the
                    // dismiss callback fires.
                    dismiss();
                });
                list.addView(item);
            }
        }
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(list);
        setContentView(scroll);
    }

    private int dp(int value) {
        // Converts dp to px and rounds; for example, 16 dp at density 2.75 gives 44 px.
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }
}
