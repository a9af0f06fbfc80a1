/*
 * Same pattern as DropdownList but stacked vertically: dropdownlist3 is inflated into this view,
 * the title is read from the shared DropdownList attributes, and getSp and getEt hand the Spinner
 * and EditText to the caller to fill and read.
 */
package jeez.pms.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import jeez.pms.mobilesys.R;

/**
 * Labelled drop-down row with a free-text box below it (R.layout.dropdownlist3). The title
 * comes from the DropdownList styleable.
 */
public class DropdownList3 extends LinearLayout {

	private Spinner mSpinner;
	private EditText mEditText;

	public DropdownList3(Context context) {
		this(context, null);
	}

	public DropdownList3(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.dropdownlist3, this, true);
		TextView title = (TextView) findViewById(R.id.tv_dropdown_title);
		mSpinner = (Spinner) findViewById(R.id.sp_dropdown);
		mEditText = (EditText) findViewById(R.id.et_dropdown);

		// Reusing the DropdownList styleable means the same title attribute in XML works for both
		// views.
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.DropdownList);
		title.setText(arr.getString(R.styleable.DropdownList_title));
		// recycle returns the TypedArray for reuse, so it must not be read after this.
		arr.recycle();
	}

	public Spinner getSp() {
		return mSpinner;
	}

	public EditText getEt() {
		return mEditText;
	}
}
