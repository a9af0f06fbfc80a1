/*
 * A two-button tip dialog built on BaseTipModal: newInstance packs the texts into the fragment
 * arguments, the setters keep one optional listener per button, and a click on either button
 * closes the dialog before that button's listener, if set, is called.
 */
package com.norbelia.rx_base.modal;

/**
 * Tip dialog whose buttons close it and then tell their listener.
 */
public class CommonTipModal extends BaseTipModal {

    public interface OnCancelClickListener {
        void onCancel();
    }

    public interface OnSubmitClickListener {
        void onSubmit();
    }

    private OnCancelClickListener mOnCancelClickListener;
    private OnSubmitClickListener mOnSubmitClickListener;

    /**
     * Empty title, cancel or submit text hides that part.
     */
    public static CommonTipModal newInstance(String title, String content, String cancelText, String submitText) {
        CommonTipModal modal = new CommonTipModal();
        modal.setArguments(args(title, content, cancelText, submitText));
        return modal;
    }

    public void setOnCancelClickListener(OnCancelClickListener listener) {
        mOnCancelClickListener = listener;
    }

    public void setOnSubmitClickListener(OnSubmitClickListener listener) {
        mOnSubmitClickListener = listener;
    }

    @Override
    protected void onCancelClick() {
        // Dismissing first means the dialog closes even when no listener is set, and the listener
        // runs after the dismiss has been requested.
        dismiss();
        if (mOnCancelClickListener != null) {
            mOnCancelClickListener.onCancel();
        }
    }

    @Override
    protected void onSubmitClick() {
        dismiss();
        if (mOnSubmitClickListener != null) {
            mOnSubmitClickListener.onSubmit();
        }
    }
}
