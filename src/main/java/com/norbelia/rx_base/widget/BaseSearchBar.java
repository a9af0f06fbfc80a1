package com.norbelia.rx_base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbelia.rx_base.R;

/**
 * Search box: a search icon, the input field and a right button (e.g. a clear icon set by the
 * caller while there is text). Hint from XML attribute sb_hint or setHintTextString.
 */
public class BaseSearchBar extends LinearLayout {
    private final EditText mEditText;
    private final ImageView mRightBtn;

    public BaseSearchBar(Context context) {
        this(context, null);
    }

    public BaseSearchBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseSearchBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.rx_base_search_bar, this, true);
        mEditText = findViewById(R.id.rx_search_edit);
        mRightBtn = findViewById(R.id.rx_search_right_btn);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BaseSearchBar);
        String hint = a.getString(R.styleable.BaseSearchBar_sb_hint);
        if (hint != null) {
            mEditText.setHint(hint);
        }
        a.recycle();
        setRightDrawable(null);
    }

    public EditText getEditText() {
        return mEditText;
    }

    public void setHintTextString(String hint) {
        mEditText.setHint(hint);
    }

    /**
     * Puts the text in the field with the cursor at its end.
     */
    public void setInputTextString(String text) {
        mEditText.setText(text);
        mEditText.setSelection(mEditText.getText().length());
    }

    public void addTextChangeListener(TextWatcher watcher) {
        mEditText.addTextChangedListener(watcher);
    }

    public void setEditorActionListener(TextView.OnEditorActionListener listener) {
        mEditText.setOnEditorActionListener(listener);
    }

    /**
     * Null hides the right button.
     */
    public void setRightDrawable(Drawable drawable) {
        mRightBtn.setImageDrawable(drawable);
        mRightBtn.setVisibility(drawable == null ? GONE : VISIBLE);
    }

    public void setRightBtnViewOnClickListener(View.OnClickListener listener) {
        mRightBtn.setOnClickListener(listener);
    }
}
