package com.norbelia.rx_base.modal;

/**
 * Tip dialog whose buttons only tell their listener; the listener decides whether to dismiss.
 * It cannot be cancelled by back or an outside tap.
 */
public class CommonTipModal2 extends BaseTipModal {

    private TipModal.Modal2Listener mCancelListener;
    private TipModal.Modal2Listener mSubmitListener;

    public static CommonTipModal2 newInstance(CharSequence title, CharSequence content, String cancelText, String submitText) {
        CommonTipModal2 modal = new CommonTipModal2();
        modal.setArguments(args(title, content, cancelText, submitText));
        modal.setCancelable(false);
        return modal;
    }

    public void setListeners(TipModal.Modal2Listener submit, TipModal.Modal2Listener cancel) {
        mSubmitListener = submit;
        mCancelListener = cancel;
    }

    @Override
    protected void onCancelClick() {
        if (mCancelListener != null) {
            mCancelListener.onClick(this);
        }
    }

    @Override
    protected void onSubmitClick() {
        if (mSubmitListener != null) {
            mSubmitListener.onClick(this);
        }
    }
}
