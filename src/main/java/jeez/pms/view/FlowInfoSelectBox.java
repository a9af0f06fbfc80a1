/*
 * Shows one form field: a title, a text box holding the field's value, and a search icon that
 * opens GetTypeActivity so a value can be picked. The icon starts that activity for a result with
 * request code 11, passing this view's id, the field's FlowInfoContentValue and the viewType.
 * updateView takes a picked value and writes it both into the held contentValue and into the text
 * box. Setters for width, gravity, input type, icon, enabled state and divider apply their change
 * to the child views at once, while initView applies the field defaults.
 */
package jeez.pms.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jeez.pms.bean.FlowInfoContentValue;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.mobilesys.GetTypeActivity;
import jeez.pms.mobilesys.R;

public class FlowInfoSelectBox extends LinearLayout {

	private Context mContext;
	private EditText mTextBox;
	private TextView mTitle;
	private ImageView imgbt_time;
	private TextView mLine;
	private boolean isRightIcon = true;
	private FlowInfoContentValue contentValue;
	/**
	 * Starts false, so the text box is disabled until setEnable(true); until then its text changes
	 * only through setText or updateView.
	 */
	private boolean isEnable = false;
	/**
	 * gravity 1 aligns text left and 2 centers it; any other value leaves the layout's gravity.
	 */
	private int gravity = 0;
	private int type = 0;
	/**
	 * linetype 0 shows the divider and 1 hides it; other values leave it as it is.
	 */
	private int linetype = 0;
	/**
	 * Title width in dp, converted to pixels with dip2px whenever it is applied.
	 */
	private float width = 90f;
	private int viewType;
	/**
	 * Right padding from the layout, saved so that hiding the icon can restore it.
	 */
	private int mOrigPaddingRight;

	public FlowInfoSelectBox(Context mContext,
			FlowInfoContentValue contentValue, int viewType) {
		super(mContext, null);
		this.mContext = mContext;
		this.contentValue = contentValue;
		this.viewType = viewType;
		initView();
	}

	private void initView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.flowinfobox,
				this, true);
		mTextBox = (EditText) view.findViewById(R.id.editText1);
		// Must be read before the isRightIcon branch below overwrites the right padding with 45.
		mOrigPaddingRight = mTextBox.getPaddingRight();
		imgbt_time = (ImageView) view.findViewById(R.id.imgbt_time);
		mTitle = (TextView) view.findViewById(R.id.textView1);
		mLine = (TextView) view.findViewById(R.id.tv_line);

		imgbt_time.setImageResource(R.drawable.search);

		// Runs with the field defaults, so at construction the divider is always shown;
		// setLinetype changes it later.
		if (linetype == 0) {
			mLine.setVisibility(View.VISIBLE);
		} else if (linetype == 1) {
			mLine.setVisibility(View.GONE);
		}

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTitle
				.getLayoutParams();
		lp.width = CommonUtils.dip2px(mContext, width);
		mTitle.setLayoutParams(lp);
		mTitle.setText(contentValue.getTital());

		mTextBox.setEnabled(isEnable);
		mTextBox.setText(contentValue.getInfoText());
		if (isRightIcon) {
			// Reserves 45 pixels on the right (raw pixels, not dp) for the search icon.
			mTextBox.setPadding(mTextBox.getPaddingLeft(), mTextBox.getPaddingTop(), 45,
					mTextBox.getPaddingBottom());
			imgbt_time.setVisibility(View.VISIBLE);
		} else {
			mTextBox.setPadding(mTextBox.getPaddingLeft(), mTextBox.getPaddingTop(),
					mOrigPaddingRight, mTextBox.getPaddingBottom());
			imgbt_time.setVisibility(View.GONE);
		}
		if (gravity == 1) {
			mTextBox.setGravity(Gravity.LEFT);
		} else if (gravity == 2) {
			mTextBox.setGravity(Gravity.CENTER);
		}

		// With the default type 0 none of these branches run, so the input type from the layout
		// stays.
		if (type == 1) {
			mTextBox.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}
		if (type == 2) {
			mTextBox.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		if (type == 3) {
			mTextBox.setInputType(InputType.TYPE_CLASS_TEXT);
		}

		if (type == 4) {
			mTextBox.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}

		imgbt_time.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The id is read at click time, so an id set with setId after construction is the
				// one sent.
				int viewid = FlowInfoSelectBox.this.getId();
				Intent intent = new Intent(mContext, GetTypeActivity.class);
				intent.putExtra("ViewId", viewid);
				intent.putExtra("FlowInfoContentValue", contentValue);
				// Needs an Activity context; the result arrives in that activity's
				// onActivityResult with request code 11.
				intent.putExtra("ViewType", viewType);
				((Activity) mContext).startActivityForResult(intent, 11);
			}
		});

	}

	public TextView getmTitle() {
		return mTitle;
	}

	public ImageView getmtimeIm() {
		return imgbt_time;
	}

	public void setmTitle(String title) {
		mTitle.setText(title);
	}

	public CharSequence getText() {
		return mTextBox.getText();
	}

	public void setText(String text) {
		mTextBox.setText(text);
	}

	/**
	 * Replaces any existing input filters with this single length limit.
	 */
	public void setMaxMaxLength(int maxLength) {
		mTextBox.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
	}

	public EditText getEditText() {
		return mTextBox;
	}

	public float getwidth() {
		return width;
	}

	/**
	 * Copies only the common item and the text from the picked value, keeping the held value's
	 * title. The held contentValue is the object given to the constructor, so the caller's object
	 * is changed too.
	 */
	public void updateView(FlowInfoContentValue contentValue) {
		this.contentValue.setCommonItem(contentValue.getCommonItem());
		this.contentValue.setInfoText(contentValue.getInfoText());
		mTextBox.setText(contentValue.getInfoText());
	}

	public void setwidth(float width) {
		this.width = width;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTitle
				.getLayoutParams();
		lp.width = CommonUtils.dip2px(mContext, this.width);
		mTitle.setLayoutParams(lp);
	}

	public int getgravity() {
		return gravity;
	}

	public void setgravity(int gravity) {
		this.gravity = gravity;
		if (gravity == 1) {
			mTextBox.setGravity(Gravity.LEFT);
		} else if (gravity == 2) {
			mTextBox.setGravity(Gravity.CENTER);
		}
	}

	public int gettype() {
		return type;
	}

	/**
	 * Codes here are 1 plain number, 2 decimal number and 3 password text; other values leave the
	 * input type unchanged.
	 */
	public void settype(int type) {
		this.type = type;
		if (type == 1) {
			mTextBox.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		if (this.type == 2) {
			mTextBox.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}
		if (this.type == 3) {
			mTextBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
	}

	public boolean isRightIcon() {
		return isRightIcon;
	}

	/**
	 * Applies the same padding and icon logic as initView on demand; turning the icon off restores
	 * the saved layout padding.
	 */
	public void setRightIcon(boolean isRightIcon) {
		this.isRightIcon = isRightIcon;
		if (isRightIcon) {
			mTextBox.setPadding(mTextBox.getPaddingLeft(), mTextBox.getPaddingTop(), 45,
					mTextBox.getPaddingBottom());
			imgbt_time.setVisibility(View.VISIBLE);
		} else {
			mTextBox.setPadding(mTextBox.getPaddingLeft(), mTextBox.getPaddingTop(),
					mOrigPaddingRight, mTextBox.getPaddingBottom());
			imgbt_time.setVisibility(View.GONE);
		}
	}

	public boolean isEnable() {
		return isEnable;
	}

	public void setEnable(boolean isEnable) {
		this.isEnable = isEnable;
		mTextBox.setEnabled(isEnable);
	}

	public int getLinetype() {
		return linetype;
	}

	public void setLinetype(int linetype) {
		this.linetype = linetype;
		if (linetype == 0) {
			mLine.setVisibility(View.VISIBLE);
		} else if (linetype == 1) {
			mLine.setVisibility(View.GONE);
		}
	}
}
