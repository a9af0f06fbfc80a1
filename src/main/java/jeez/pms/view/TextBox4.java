/*
 * Builds a labelled input row: it inflates the textbox4 layout into itself, then reads the TextBox
 * styleable attributes once, in initView, to set the title text, the title width and text sizes,
 * the enabled state, the right padding, the alignment, the input type and whether the divider
 * shows. After construction, callers change the row only through the accessors, which act directly
 * on the inflated title and EditText.
 */
package jeez.pms.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import jeez.pms.mobilesys.R;

public class TextBox4 extends LinearLayout{
	private EditText mTextBox;
	private TextView mTitle;
	private TextView mLine;
	private Context mContext;
	/**
	 * Only stored and returned by its two accessors; nothing else in this class reads it.
	 */
	private boolean isHasFoucsDot = false;

	/**
	 * Passes null attributes, so initView gets every attribute default: no title, a 65 px title
	 * width, 15 sp text, enabled, no icon padding.
	 */
	public TextBox4(Context context) {
		super(context, null);
		mContext = context;
		initView(null);
	}

	public TextBox4(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView(attrs);
	}
	
	
	private void initView(AttributeSet attrs) {
		// With true as the third argument the layout is attached to this view, so the returned
		// view is this layout itself and the lookups below search the inflated children.
		View view = LayoutInflater.from(mContext).inflate(R.layout.textbox4, this, true);
		// 找组件
		
		mTextBox = (EditText) view.findViewById(R.id.editText1);
		mTitle = (TextView) view.findViewById(R.id.textView1);
		mLine = (TextView) view.findViewById(R.id.tv_line);

		// 取传参
		TypedArray args = mContext.obtainStyledAttributes(attrs, R.styleable.TextBox);
		String title = args.getString(R.styleable.TextBox_title);
		// getDimension returns pixels, so when the attribute is absent the 65 default is used as
		// raw pixels, not dp.
		float width = args.getDimension(R.styleable.TextBox_width, 65f);
		float titleSize = args.getFloat(R.styleable.TextBox_titlesize,15);
		float textSize = args.getFloat(R.styleable.TextBox_textsize,15);
		boolean isEnable = args.getBoolean(R.styleable.TextBox_enable, true);
		boolean isRightIcon = args.getBoolean(R.styleable.TextBox_rightIcon, false);
		int gravity = args.getInteger(R.styleable.TextBox_gravity, 0); //设置文本框输入内容对齐方式，1为左对齐
		int textType = args.getInteger(R.styleable.TextBox_type, 0); //设置文本框输入类型，0正常输入类型，1小数类型，2数字类型，3密码输入类型
		int lineType = args.getInteger(R.styleable.TextBox_linetype, 0); //设置分割线的显示与否，默认显示线，1为不显示
		
		//设置中间分割线的显示与否
		if(lineType == 0){  
			mLine.setVisibility(View.VISIBLE);
		}else if(lineType == 1){
			mLine.setVisibility(View.GONE);
		}
		//设置左边title的内容和宽度以及字体大小
		mTitle.setText(title);
		// Unit 2 is TypedValue.COMPLEX_UNIT_SP, so both float size attributes are taken as sp.
		mTitle.setTextSize(2, titleSize);
		LinearLayout.LayoutParams titleParam = (LinearLayout.LayoutParams) mTitle.getLayoutParams();
		titleParam.width = (int) width;
		mTitle.setLayoutParams(titleParam);
		
		//设置文本框是否可点，字体大小设置
		mTextBox.setEnabled(isEnable);
		mTextBox.setTextSize(2, textSize);

		LinearLayout.LayoutParams textParam = (LinearLayout.LayoutParams) mTextBox
				.getLayoutParams();

		if (isRightIcon) {
			// 设置文字右补，右侧留给右侧图标
			mTextBox.setPadding(mTextBox.getPaddingLeft(), mTextBox.getPaddingTop(), 45,
					mTextBox.getPaddingBottom());
		}
		
		// Only 1 is handled; any other value keeps the gravity set in the layout.
		if(gravity == 1){
			mTextBox.setGravity(Gravity.LEFT);
		}

		//设置文本框输入内容的类型
		if(textType == 1){
			// Each type is checked on its own; type 0, or a value outside 1 to 3, matches none of
			// the checks and leaves the layout's input type.
			mTextBox.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);  //设置小数
		}
		if(textType == 2){
			mTextBox.setInputType(InputType.TYPE_CLASS_NUMBER); //设置普通数字
		}
		if(textType == 3){
			mTextBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);  //设置为密码类型
		}
		
		
		//回收参数
		args.recycle();
	}
	
	public void setEditBg(int bgDrawable) {
		mTextBox.setBackgroundDrawable(mContext.getResources().getDrawable(bgDrawable));
	}

	public TextView getmTitle() {
		return mTitle;
	}

	public void setmTitle(String title) {
		mTitle.setText(title);
	}

	public CharSequence getText() {
		return mTextBox.getText();
	}
	
	public void setText(String str){
		mTextBox.setText(str);
	}
	
	public void setMaxMaxLength(int maxLength){
		// Replaces every filter already on the EditText with this single length cap.
		mTextBox.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)}); 
	}
	
	//获取EditText对象
	public EditText getEditText(){
		return mTextBox;
	}
	public TextView getTextView(){
		return mTitle;
	}

	public boolean isHasFoucsDot() {
		return isHasFoucsDot;
	}

	public void setHasFoucsDot(boolean isHasFoucsDot) {
		this.isHasFoucsDot = isHasFoucsDot;
	}
	
}
