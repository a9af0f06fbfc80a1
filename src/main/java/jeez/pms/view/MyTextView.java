/*
 * Pairs a title label with an edit box, taking the title and whether the box is enabled from the
 * TextBox XML attributes. Text is read and written through getText and setText, or directly
 * through getEditText.
 */
package jeez.pms.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import jeez.pms.mobilesys.R;

public class MyTextView extends LinearLayout {

	private Context mContext;
	private EditText mTextBox;
	private TextView mTitle;

	public MyTextView(Context context) {
		this(context, null);
	}

	public MyTextView(Context mContext, AttributeSet attrs) {
		super(mContext, attrs);
		this.mContext = mContext;
		initView(attrs);
	}

	private void initView(AttributeSet attrs) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.mytextview,
				this, true);
		mTextBox = (EditText) view.findViewById(R.id.editText);
		mTitle = (TextView) view.findViewById(R.id.textView);
		TypedArray typedArray = mContext.obtainStyledAttributes(attrs,
				R.styleable.TextBox);
		String title = typedArray.getString(R.styleable.TextBox_title);
		// The box is disabled unless the enable attribute is true, including when no attributes
		// are given.
		boolean enable = typedArray.getBoolean(R.styleable.TextBox_enable, false);
		// Both values are read out before recycle, since the array can't be used after it.
		typedArray.recycle();
		mTitle.setText(title);
		mTextBox.setEnabled(enable);
	}

	/**
	 * Returns the box's live Editable, not a copy, so later edits show through.
	 */
	public CharSequence getText() {
		return mTextBox.getText();
	}
	
	public void setText(String text) {
		mTextBox.setText(text);
	}
	
	public EditText getEditText() {
		return mTextBox;
	}
}
