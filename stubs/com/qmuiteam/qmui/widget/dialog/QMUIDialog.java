// Stand-in for QMUI's QMUIDialog with its MessageDialogBuilder: an android.app.Dialog holding a message
// TextView above a row of flat Buttons; clicking button i calls its listener with (dialog, i).
package com.qmuiteam.qmui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class QMUIDialog extends Dialog {

    QMUIDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class MessageDialogBuilder {
        private final Context context;
        private CharSequence message;
        private final List<CharSequence> buttonTexts = new ArrayList<>();
        private final List<QMUIDialogAction.ActionListener> listeners = new ArrayList<>();
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        public MessageDialogBuilder(Context context) {
            this.context = context;
        }

        public MessageDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public MessageDialogBuilder addAction(CharSequence text, QMUIDialogAction.ActionListener listener) {
            buttonTexts.add(text);
            listeners.add(listener);
            return this;
        }

        public MessageDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public MessageDialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /** Builds the dialog, shows it and returns it. */
        public QMUIDialog show() {
            final QMUIDialog dialog = new QMUIDialog(context);
            float density = context.getResources().getDisplayMetrics().density;
            int pad = Math.round(24 * density);

            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setPadding(pad, pad, pad, pad / 2);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setCornerRadius(12 * density);
            content.setBackground(background);

            TextView messageView = new TextView(context);
            messageView.setText(message);
            messageView.setTextColor(0xFF333333);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            content.addView(messageView);

            LinearLayout buttonRow = new LinearLayout(context);
            buttonRow.setOrientation(LinearLayout.HORIZONTAL);
            buttonRow.setGravity(Gravity.END);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rowParams.topMargin = pad / 2;
            content.addView(buttonRow, rowParams);
            for (int i = 0; i < buttonTexts.size(); i++) {
                final int index = i;
                final QMUIDialogAction.ActionListener listener = listeners.get(i);
                Button button = new Button(context);
                button.setText(buttonTexts.get(i));
                button.setAllCaps(false);
                button.setBackground(null);
                button.setTextColor(0xFF2D7BF2);
                button.setMinWidth(0);
                button.setMinimumWidth(0);
                button.setOnClickListener(v -> listener.onClick(dialog, index));
                buttonRow.addView(button);
            }

            dialog.setContentView(content);
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(Math.round(context.getResources().getDisplayMetrics().widthPixels * 0.8f),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCancelable(cancelable);
            if (cancelable) {
                dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            }
            dialog.show();
            return dialog;
        }
    }
}
