/*
 * Base for small centred dialogs: args packs the title, message and two button labels into the
 * fragment arguments, onCreateView inflates a shared layout and hides every part whose text is
 * empty, and button taps go to the two abstract handlers. A modal restored after its activity is
 * recreated closes itself at once.
 */
package com.norbelia.rx_base.modal;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.norbelia.rx_base.R;

/**
 * Centred tip dialog with title, message and two buttons; an empty title or button text hides
 * that part. Subclasses decide what the buttons do.
 */
abstract class BaseTipModal extends DialogFragment {
    /**
     * Argument keys shared by args and onCreateView; subclasses in this package use them through
     * args.
     */
    static final String TITLE = "title";
    static final String CONTENT = "content";
    static final String CANCEL = "cancel";
    static final String SUBMIT = "submit";

    protected TextView mTitle;
    protected TextView mContent;
    protected TextView mCancel;
    protected TextView mSubmit;

    /**
     * A null or empty string for any part hides it; for example, a null cancel gives a dialog with
     * one button and no divider.
     */
    static Bundle args(CharSequence title, CharSequence content, String cancel, String submit) {
        Bundle b = new Bundle();
        b.putCharSequence(TITLE, title);
        b.putCharSequence(CONTENT, content);
        b.putString(CANCEL, cancel);
        b.putString(SUBMIT, submit);
        return b;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listeners are set in code by whoever showed the modal, so one restored after its
        // activity is recreated has none: it closes instead of showing buttons that do nothing.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature is dropped and the window made transparent before content is shown, so
        // only the inflated layout's own background is visible.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        View view = inflater.inflate(R.layout.rx_modal_common_tip, container, false);
        mTitle = view.findViewById(R.id.rx_tip_title);
        mContent = view.findViewById(R.id.rx_tip_content);
        mCancel = view.findViewById(R.id.rx_tip_cancel);
        mSubmit = view.findViewById(R.id.rx_tip_submit);
        // Missing arguments count as an empty bundle, so every part is hidden instead of a null
        // bundle throwing.
        Bundle b = getArguments() == null ? new Bundle() : getArguments();
        show(mTitle, b.getCharSequence(TITLE));
        show(mContent, b.getCharSequence(CONTENT));
        show(mCancel, b.getString(CANCEL));
        show(mSubmit, b.getString(SUBMIT));
        // The divider shows only when both buttons are visible; with one button it would sit at
        // the edge.
        view.findViewById(R.id.rx_tip_divider).setVisibility(
                mCancel.getVisibility() == View.VISIBLE && mSubmit.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        mCancel.setOnClickListener(v -> onCancelClick());
        mSubmit.setOnClickListener(v -> onSubmitClick());
        return view;
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so either hides the view.
     */
    private static void show(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Uses the subclass's simple name as the tag, so each kind of tip has its own tag.
     */
    public void show(FragmentManager manager) {
        show(manager, getClass().getSimpleName());
    }

    /**
     * The base does not dismiss on click; a subclass that should close must call dismiss in these
     * handlers.
     */
    protected abstract void onCancelClick();

    protected abstract void onSubmitClick();
}
