/*
 * Shows a dialog with a title, a text field, and confirm and cancel buttons. newInstance puts the
 * title, hint, length limit and empty-input notice into the arguments Bundle, and onCreateView
 * reads them back to set up the views. With a positive limit, input is capped at that length and a
 * counter of the form "n / max" follows each edit. On confirm, empty text shows the notice and
 * keeps the dialog open when a notice was given. Otherwise the text goes to the listener from
 * setTypeSelectListener and the dialog closes.
 */
package com.norbelia.rx_base.widget.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.DialogFragment;

import com.norbelia.rx_base.R;

public class EditDialogFragment extends DialogFragment {

    /**
     * Bundle keys shared by newInstance and onCreateView.
     */
    public static final String TITLE = "title";
    public static final String HINT_TEXT = "hint_text";
    public static final String EMPTY_NOTICE = "empty_notice";
    public static final String SHOW_MAX = "show_max";
    private AppCompatEditText mOpinion;
    private TextView numText;
    /**
     * Null or empty means empty input is accepted on confirm.
     */
    String emptyNotice = null;
    /**
     * Zero or less means no length limit and a hidden counter.
     */
    private int maxNum;

    /**
     * Pass maxNum 0 or less for no limit, and a null or empty emptyNotice to allow empty
     * submissions.
     */
    public static EditDialogFragment newInstance(String title, String hintText, int maxNum, String emptyNotice) {
        Bundle arguments = new Bundle();
        arguments.putString(TITLE, title);
        arguments.putString(HINT_TEXT, hintText);
        arguments.putString(EMPTY_NOTICE, emptyNotice);
        arguments.putInt(SHOW_MAX, maxNum);
        EditDialogFragment instance = new EditDialogFragment();
        instance.setArguments(arguments);
        return instance;
    }

    /**
     * Set through setTypeSelectListener; if it is null, confirm only dismisses.
     */
    private onTypeSelectListener mListener;

    public void setTypeSelectListener(onTypeSelectListener typeSelectListener) {
        mListener = typeSelectListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A transparent window background means only the inflated layout's own background shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = inflater.inflate(R.layout.dialog_handle_event, container, false);
        mOpinion = view.findViewById(R.id.opinion_et);
        numText=view.findViewById(R.id.text_num);
        Bundle arguments = getArguments();
        if (arguments != null) {
            emptyNotice = arguments.getString(EMPTY_NOTICE);

            TextView title = view.findViewById(R.id.title);
            title.setText(arguments.getString(TITLE));

            mOpinion.setHint(arguments.getString(HINT_TEXT));
            // For example, 200 sets a LengthFilter of 200 and shows "0 / 200". A value of 0 hides
            // the counter and leaves the length unbounded.
            maxNum = arguments.getInt(SHOW_MAX, 0);
            if (maxNum > 0) {
                // setFilters replaces any filters the field already has.
                mOpinion.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxNum)});
                numText.setText("0 / "+maxNum);
            } else {
                numText.setVisibility(View.GONE);
            }
        }

        view.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = mOpinion.getText().toString();
                // The empty check applies only when a notice exists. The dialog stays open so the
                // user can type.
                if (!TextUtils.isEmpty(emptyNotice) && TextUtils.isEmpty(msg)) {
                    Toast.makeText(requireContext(), emptyNotice, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mListener != null) {
                    // The raw text is passed untrimmed. TextUtils.isEmpty checks only for length
                    // zero, so input made only of spaces passes the empty check.
                    mListener.onTypeSelect(msg);
                }
                dismiss();
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mOpinion.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, and the filter keeps the length at or below maxNum. For
                // example, typing 5 characters under a limit of 200 shows "5 / 200".
                int length = s.length();
                numText.setText(length+" / "+maxNum);
            }
        });
        return view;
    }

    /**
     * Receives the entered text on confirm.
     */
    public interface onTypeSelectListener {
        void onTypeSelect(String res);
    }
}
