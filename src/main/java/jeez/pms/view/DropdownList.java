/*
 * Compound view: inflating with attachToRoot true puts the layout's views inside this
 * LinearLayout, the title text is then read from the XML attributes, and getSp hands the Spinner
 * to the caller to fill and listen to.
 */
package jeez.pms.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import jeez.pms.mobilesys.R;

/**
 * Labelled drop-down row inflated from R.layout.dropdownlist: a title from the DropdownList
 * styleable and a Spinner the screen fills.
 */
public class DropdownList extends LinearLayout {

	private Spinner mSpinner;
	private TextView mTitle;

	public DropdownList(Context context) {
		this(context, null);
	}

	public DropdownList(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.dropdownlist, this, true);
		mTitle = (TextView) findViewById(R.id.tv_sp);
		mSpinner = (Spinner) findViewById(R.id.sp_box);

		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.DropdownList);
		// A missing title attribute gives null, which shows as empty text.
		mTitle.setText(arr.getString(R.styleable.DropdownList_title));
		arr.recycle();
	}

	public Spinner getSp() {
		return mSpinner;
	}
}
