package jeez.pms.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import jeez.pms.mobilesys.R;

/**
 * Labelled password row (R.layout.textbox_with_clear) whose edit box is a ClearEditText.
 */
public class TextBoxWithClear extends LinearLayout {

	private ClearEditText mEditText;

	public TextBoxWithClear(Context context) {
		this(context, null);
	}

	public TextBoxWithClear(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.textbox_with_clear, this, true);
		TextView title = (TextView) findViewById(R.id.tv_textbox_title);
		mEditText = (ClearEditText) findViewById(R.id.et_textbox_clear);
		mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.DropdownList);
		title.setText(arr.getString(R.styleable.DropdownList_title));
		arr.recycle();
	}

	public EditText get() {
		return mEditText;
	}
}
