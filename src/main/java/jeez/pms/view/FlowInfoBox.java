/*
 * Shows a titled row holding an EditText, an optional right-hand icon and an underline. initView
 * runs once from the constructor and applies the field values, which are still their defaults
 * then. So the box starts disabled and underlined, with an 80 dp title and no icon. Every later
 * change goes through a setter that stores the field and updates the child view at once. Callers
 * reach the text through getText and setText or through the EditText itself.
 */
package jeez.pms.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.mobilesys.R;

public class FlowInfoBox extends LinearLayout {

	private Context mContext;
	private EditText mTextBox;
	private TextView mTitle;
	private ImageView imgbt_time;
	private TextView mLine;
	private boolean isRightIcon = false;	// 是否显示右侧图标
	private boolean isEnable = false;
	private int gravity=0;
	private int linetype=0;// 下划线
	private int type=0;
	private float width = 80;
	/**
	 * The right padding as inflated, kept so that setRightIcon(false) can undo the 45-pixel
	 * padding.
	 */
	private int mOrigPaddingRight;
	
	public FlowInfoBox(Context context) {
		super(context, null);
		mContext = context;
		initView();
	}
	
	private void initView() {
		View ContentView = LayoutInflater.from(mContext).inflate(R.layout.flowinfobox, this, true);
		mTextBox =  (EditText) ContentView.findViewById(R.id.editText1);
		mOrigPaddingRight = mTextBox.getPaddingRight();
		imgbt_time = (ImageView) ContentView.findViewById(R.id.imgbt_time);
		mTitle = (TextView) ContentView.findViewById(R.id.textView1);
		mLine = (TextView) ContentView.findViewById(R.id.tv_line);
		if(linetype==0){
			mLine.setVisibility(View.VISIBLE);
		} else if(linetype==1){
			mLine.setVisibility(View.GONE);
		}

		LinearLayout.LayoutParams tv_title_lp = (LinearLayout.LayoutParams)mTitle.getLayoutParams();
		// width is in dp; the default of 80 is converted by dip2px before use.
		tv_title_lp.width = CommonUtils.dip2px(mContext, width);
		mTitle.setLayoutParams(tv_title_lp);
		
		mTextBox.setEnabled(isEnable);
		if (isRightIcon) {	
			// setPadding takes pixels, so 45 is not scaled for screen density; the padding leaves
			// room for the icon.
			mTextBox.setPadding(mTextBox.getPaddingLeft(), mTextBox.getPaddingTop(), 45, mTextBox.getPaddingBottom());
			imgbt_time.setVisibility(VISIBLE);
		} else {
			mTextBox.setPadding(mTextBox.getPaddingLeft(), mTextBox.getPaddingTop(), mTextBox.getPaddingRight(), mTextBox.getPaddingBottom());
			imgbt_time.setVisibility(GONE);
			
		}
		//设置输入框的位置
		if(gravity==1){
			mTextBox.setGravity(Gravity.LEFT);
		}else if (gravity==2){
			mTextBox.setGravity(Gravity.CENTER);
		}
		//设置输入框为小数
		if(type==1){
			mTextBox.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}
		//设置输入框为数字
		if(type==2){
			mTextBox.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		//设置输入框为普通
		if(type==3){
			mTextBox.setInputType(InputType.TYPE_CLASS_TEXT);	
		}
		//设置输入框为密码
		if(type==4){
			mTextBox.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);	
		}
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
	 * Replaces every input filter on the box with a single length limit, so filters set elsewhere
	 * are dropped.
	 */
	public void setMaxMaxLength(int length) {
		mTextBox.setFilters(new InputFilter[]{
				new InputFilter.LengthFilter(length)
			});
	}
	
	public EditText getEditText() {
		return mTextBox;
	}
	
	public float getwidth() {
		return this.width;
	}
	
	public void setwidth(float width) {
		this.width = width;
		LinearLayout.LayoutParams tv_title_lp = (LinearLayout.LayoutParams)mTitle.getLayoutParams();
		tv_title_lp.width = CommonUtils.dip2px(mContext, width);
		mTitle.setLayoutParams(tv_title_lp);
	}
	
	public int getgravity() {
		return this.gravity;
	}
	
	/**
	 * 1 aligns the text left and 2 centres it; any other value is stored but keeps the current
	 * gravity.
	 */
	public void setgravity(int gravity) {
		this.gravity=gravity;
		//设置输入框的位置
		if(gravity==1){
			mTextBox.setGravity(Gravity.LEFT);
		}else if (gravity==2){
			mTextBox.setGravity(Gravity.CENTER);
		}
		
	}
	
	public int gettype() {
		return this.type;
	}
	
	/**
	 * Here 1 is whole number, 2 is decimal and 3 is password; any other value is stored with the
	 * input type left as it was.
	 */
	public void settype(int type) {
		this.type=type;
		//设置输入框为数字
		if(type==1){
			mTextBox.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		
		//设置输入框为小数
		if(this.type==2){
			mTextBox.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}
		
		//设置输入框为密码
		if(this.type==3){
			mTextBox.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);	
		}
		
	}
	
	public boolean isRightIcon() {
		return isRightIcon;
	}

	/**
	 * Showing the icon sets the right padding to 45 pixels; hiding it restores the padding
	 * captured at inflation, not the current one.
	 */
	public void setRightIcon(boolean isRightIcon) {
		this.isRightIcon = isRightIcon;
		if (isRightIcon) {		
			mTextBox.setPadding(mTextBox.getPaddingLeft(), mTextBox.getPaddingTop(), 45, mTextBox.getPaddingBottom());
			imgbt_time.setVisibility(VISIBLE);
		} else {
			mTextBox.setPadding(mTextBox.getPaddingLeft(), mTextBox.getPaddingTop(), mOrigPaddingRight, mTextBox.getPaddingBottom());
			imgbt_time.setVisibility(GONE);
			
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

	/**
	 * 0 shows the underline and 1 hides it; any other value is stored without changing visibility.
	 */
	public void setLinetype(int linetype) {
		this.linetype = linetype;
		if(linetype==0){
			mLine.setVisibility(View.VISIBLE);
		} else if(linetype==1){
			mLine.setVisibility(View.GONE);
		}
	}
	

}
