/*
 * Builds a confirm dialog with an optional title and message and up to two text buttons, using a
 * fixed theme. Builder collects texts, listeners, colours and cancel options, starting with
 * default button labels and both kinds of cancelling on. build inflates the layout and hides each
 * view whose text is empty. It wires each shown button to dismiss the dialog and then call its
 * listener. The constructors are private, so Builder.build is the only way to get an instance.
 */
package com.norbelia.rx_base.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norbelia.rx_base.R;

public class YesOrNoDialog extends Dialog {

    private View contentView;

    private YesOrNoDialog(Context context) {
        this(context, R.style.scrawl_custom_dialog);
    }

    private YesOrNoDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Receives the clicked button view after the dialog has been told to dismiss.
     */
    public interface OnButtonClickListener {
        void onButtonClick(View view);
    }

    public static class Builder {

        private String title;
        private String message;
        private String positiveText;

        /**
         * The colour is an ARGB int, not a resource id. A value of 0 means the layout's colour is
         * kept, so fully transparent cannot be chosen.
         */
        public Builder setNegativeColor(int negativeColor) {
            this.negativeColor = negativeColor;
            return this;
        }

        private int negativeColor;

        public Builder setPositiveColor(int positiveColor) {
            this.positiveColor = positiveColor;
            return this;
        }

        private int positiveColor;
        private OnButtonClickListener positiveListener;
        private String negativeText;
        private OnButtonClickListener negativeListener;
        private boolean cancelable;
        private Context context;
        private boolean cancelableOnTouchOutside;

        /**
         * Defaults: both buttons shown with standard labels, no listeners, and cancelling allowed
         * by the back key and by touching outside.
         */
        public Builder(Context context) {
            this.context = context;
            this.negativeText = "取消";
            this.positiveText = "确认";
            this.cancelable = true;
            this.cancelableOnTouchOutside = true;
        }

        /**
         * Null or empty text hides the negative button and the divider.
         */
        public Builder setNegativeButton(String text, OnButtonClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * textId must be a string resource; the context given to the constructor resolves it right
         * away.
         */
        public Builder setNegativeButton(int textId, OnButtonClickListener listener) {
            this.negativeText = context.getString(textId);
            this.negativeListener = listener;
            return this;
        }

        /**
         * Null or empty text hides the positive button and the divider.
         */
        public Builder setPositiveListener(String text, OnButtonClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveListener(int textId, OnButtonClickListener listener) {
            this.positiveText = context.getString(textId);
            this.positiveListener = listener;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int titleId) {
            this.title = context.getString(titleId);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int messageId) {
            this.message = context.getString(messageId);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            this.cancelableOnTouchOutside = cancelable;
            return this;
        }

        public YesOrNoDialog build() {
            // Each call makes a new dialog, so one builder can produce several independent
            // dialogs.
            final YesOrNoDialog dialog = new YesOrNoDialog(context);
            // Inflated with no parent; setContentView then attaches it to the dialog's window.
            View view = LayoutInflater.from(context).inflate(R.layout.scrawl_dialog_yes_or_no, null, false);
            dialog.setContentView(view);

            TextView cancelText = view.findViewById(R.id.tv_dialog_no);
            // The divider between the buttons is hidden when either button is hidden, so a single
            // button stands alone.
            if (TextUtils.isEmpty(negativeText)) {
                view.findViewById(R.id.line_vertical).setVisibility(View.GONE);
                cancelText.setVisibility(View.GONE);
            } else {
                cancelText.setText(negativeText);
                cancelText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the listener runs, and a null listener
                        // still closes it.
                        dialog.dismiss();
                        if (negativeListener != null) {
                            negativeListener.onButtonClick(v);
                        }
                    }
                });
            }
            // The colour is applied even when the button is hidden; 0 keeps the layout's colour.
            if (negativeColor != 0) {
                cancelText.setTextColor(negativeColor);
            }

            TextView confirmText = view.findViewById(R.id.tv_dialog_yes);
            if (TextUtils.isEmpty(positiveText)) {
                view.findViewById(R.id.line_vertical).setVisibility(View.GONE);
                confirmText.setVisibility(View.GONE);
            } else {
                confirmText.setText(positiveText);
                confirmText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (positiveListener != null) {
                            positiveListener.onButtonClick(v);
                        }
                    }
                });
            }
            if (positiveColor != 0) {
                confirmText.setTextColor(positiveColor);
            }

            TextView titleView = view.findViewById(R.id.tv_dialog_title);
            // Title and message each hide when null or empty. For example, a dialog with only a
            // message shows just the text and the buttons.
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            }

            TextView messageView = view.findViewById(R.id.tv_dialog_msg);
            if (TextUtils.isEmpty(message)) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(message);
            }

            // Order matters: Dialog.setCanceledOnTouchOutside(true) turns cancelable back on, so
            // touch-outside is set only for a cancelable dialog.
            dialog.setCancelable(this.cancelable);
            // When cancelable is false, touch-outside is off whatever the other flag says. For
            // example, cancelable true with touch-outside false allows only the back key.
            dialog.setCanceledOnTouchOutside(this.cancelable && this.cancelableOnTouchOutside);
            return dialog;
        }
    }
}
