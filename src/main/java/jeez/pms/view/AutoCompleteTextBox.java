/*
 * Compound field that inflates a title label, an auto-complete input and an underline, then
 * applies the TextBox attributes from XML: title text, title width (65 px when absent), right
 * padding for an icon, enabled state and line type. Callers reach the input through getAuto.
 */
package jeez.pms.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jeez.pms.mobilesys.R;

public class AutoCompleteTextBox extends LinearLayout {

	private AutoCompleteTextView mAutoCompleteTextView;
	private TextView mLine;
	
	public AutoCompleteTextBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		View v = LayoutInflater.from(context).inflate(R.layout.autocompletetextbox, this, true);
		mAutoCompleteTextView = (AutoCompleteTextView) v.findViewById(R.id.auto_box);
		mLine = (TextView) v.findViewById(R.id.tv_aline);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_auto);
		
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.TextBox);
		String title = ta.getString(R.styleable.TextBox_title);
		float titleWidth = ta.getDimension(R.styleable.TextBox_width, 65);
		boolean rightIcon = ta.getBoolean(R.styleable.TextBox_rightIcon, true);
		boolean isEnable = ta.getBoolean(R.styleable.TextBox_enable, true);
		int lineType = ta.getInteger(R.styleable.TextBox_linetype, 0);
		ta.recycle();
		
		// Line type 0 shows the underline and 1 hides it; any other value leaves the visibility
		// set in the layout.
		switch (lineType) {
		case 0:
			mLine.setVisibility(View.VISIBLE);
			break;
		case 1:
			mLine.setVisibility(View.GONE);
			break;
		}
		
		tvTitle.setText(title);
		// When rightIcon is true, which is the default, 45 px is reserved on the input's right
		// while its other paddings are kept.
		if (rightIcon) {
			mAutoCompleteTextView.setPadding(mAutoCompleteTextView.getPaddingLeft(), mAutoCompleteTextView.getPaddingTop(), 45, mAutoCompleteTextView.getPaddingBottom());
		}
		mAutoCompleteTextView.setEnabled(isEnable);
		// The cast requires the title label's parent in the layout to be a LinearLayout.
		LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) tvTitle.getLayoutParams();
		params.width = (int) titleWidth;
		tvTitle.setLayoutParams(params);
	}
	
	public AutoCompleteTextView getAuto() {
		return mAutoCompleteTextView;
	}

}
