/*
 * Pairs a title label with a check box, both inflated from a layout. The title text and title
 * width come from the TextBox XML attributes. Callers reach the check box through getmCheckBox to
 * read or change its state.
 */
package jeez.pms.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import jeez.pms.mobilesys.R;

public class MyCheckBox extends LinearLayout {

	private Context mContext;
	private CheckBox mCheckBox;
	private TextView mTitle;

	public MyCheckBox(Context context) {
		this(context, null);
	}

	public MyCheckBox(Context mContext, AttributeSet attrs) {
		super(mContext, attrs);
		this.mContext = mContext;
		initView(attrs);
	}

	private void initView(AttributeSet attrs) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.mycheckbox, this, true);
		mTitle = (TextView) view.findViewById(R.id.textView);
		mCheckBox = (CheckBox)view.findViewById(R.id.checkBox);
		// With no attributes, as from the one-argument constructor, the title is null and the
		// width falls back to 65.
		TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.TextBox);
		String title = typedArray.getString(R.styleable.TextBox_title);
		// getDimension returns pixels already scaled from the XML unit, while the default 65 is
		// used as raw pixels.
		float width = typedArray.getDimension(R.styleable.TextBox_width, 65f);
		typedArray.recycle();
		mTitle.setText(title);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTitle
				.getLayoutParams();
		// The width is truncated to an int, e.g. 65.7 px becomes 65.
		lp.width = (int) width;
		mTitle.setLayoutParams(lp);
	}

	public CheckBox getmCheckBox() {
		return mCheckBox;
	}

	/**
	 * Only replaces the stored reference; the inflated check box stays in the layout.
	 */
	public void setmCheckBox(CheckBox mCheckBox) {
		this.mCheckBox = mCheckBox;
	}
}
