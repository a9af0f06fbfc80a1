/*
 * Shows the face-data privacy notice in one of two forms. The showUserPrivacy overloads taking
 * OnSubmitListener build a TipModal whose content is filled in onViewCreated with clickable
 * highlighted terms, and whose buttons dismiss before calling their listener. The overload taking
 * Modal2Listener builds a non-cancelable CommonTipModal2 whose terms are coloured but not
 * clickable. privacyText formats the notice and marks the terms for both forms.
 */
package com.norbelia.rx_base.modal;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.norbelia.rx_base.R;

/**
 * The face-data privacy notice, asked before a face is taken. "同意" and "不同意" close it and tell
 * their listener; the highlighted terms link goes to the ClickHighLightListener, which returns
 * true to close the notice.
 */
public class TipModal extends BaseTipModal {

    public interface OnSubmitListener {
        void onSubmit(TipModal tipModal);
    }

    public interface OnCancelListener {
        void onCancel(TipModal tipModal);
    }

    public interface ClickHighLightListener {
        boolean clickListener();
    }

    /**
     * Button listener of the notice shown as CommonTipModal2 (a class, so that a lambda picks the
     * OnSubmitListener form).
     */
    public abstract static class Modal2Listener {
        public abstract void onClick(CommonTipModal2 modal);
    }

    private OnSubmitListener mSubmitListener;
    private OnCancelListener mCancelListener;
    private ClickHighLightListener mHighLightListener;

    /**
     * No highlight listener is passed, so a tap on the terms never closes the notice.
     */
    public static TipModal showUserPrivacy(FragmentActivity activity, OnSubmitListener submit, OnCancelListener cancel) {
        return showUserPrivacy(activity, submit, cancel, null);
    }

    public static TipModal showUserPrivacy(FragmentActivity activity, OnSubmitListener submit, OnCancelListener cancel,
                                           ClickHighLightListener highLight) {
        TipModal modal = new TipModal();
        // Content is passed as null; onViewCreated sets the real text, which needs a context and
        // the click callback.
        modal.setArguments(args(activity.getString(R.string.rx_privacy_title), null,
                activity.getString(R.string.rx_privacy_refuse), activity.getString(R.string.rx_privacy_agree)));
        modal.mSubmitListener = submit;
        modal.mCancelListener = cancel;
        modal.mHighLightListener = highLight;
        modal.show(activity.getSupportFragmentManager(), "privacy");
        return modal;
    }

    public static CommonTipModal2 showUserPrivacy(FragmentActivity activity, Modal2Listener agree, Modal2Listener refuse) {
        // The text is built here with no click callback, so the terms are only coloured.
        CommonTipModal2 modal = CommonTipModal2.newInstance(activity.getString(R.string.rx_privacy_title),
                privacyText(activity, null), activity.getString(R.string.rx_privacy_refuse),
                activity.getString(R.string.rx_privacy_agree));
        modal.setListeners(agree, refuse);
        modal.show(activity.getSupportFragmentManager(), "privacy2");
        return modal;
    }

    /**
     * The notice with the terms name highlighted; a tap on it runs onClick when given.
     */
    static CharSequence privacyText(Context context, final Runnable onClick) {
        String terms = context.getString(R.string.rx_privacy_terms);
        // The content string takes the terms as its format argument, and indexOf finds their first
        // occurrence; when the formatted text lacks them, start is -1 and the plain text is
        // returned. For a terms text of length 6 found at index 10, both spans cover 10 to 16.
        String text = context.getString(R.string.rx_privacy_content, terms);
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        int start = text.indexOf(terms);
        if (start >= 0) {
            int end = start + terms.length();
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the colour and
            // click range.
            sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.rx_brand_color)), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (onClick != null) {
                sb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        onClick.run();
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return sb;
    }

    @Override
    public void onViewCreated(@NonNull View view, @androidx.annotation.Nullable android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments carried no content, so the content view is made visible here before the
        // notice text is set.
        mContent.setVisibility(View.VISIBLE);
        mContent.setText(privacyText(requireContext(), () -> {
            // The notice closes only when a highlight listener exists and returns true; otherwise
            // the tap just runs that listener, or does nothing.
            if (mHighLightListener != null && mHighLightListener.clickListener()) {
                dismiss();
            }
        }));
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
        mContent.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onCancelClick() {
        dismiss();
        if (mCancelListener != null) {
            mCancelListener.onCancel(this);
        }
    }

    @Override
    protected void onSubmitClick() {
        dismiss();
        if (mSubmitListener != null) {
            mSubmitListener.onSubmit(this);
        }
    }
}
