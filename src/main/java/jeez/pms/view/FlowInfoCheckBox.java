/*
 * Shows a titled row with a CheckBox and an underline. initView runs from the constructor with the
 * default field values, so the box starts disabled and underlined, with an 80 dp title. Each
 * setter then stores its field and updates the child view.
 */
package jeez.pms.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.mobilesys.R;

public class FlowInfoCheckBox extends LinearLayout {

	private Context mContext;
	private TextView mTitle;
	private TextView mLine;
	private CheckBox cbRepayment;
	private boolean isCheck = false;	// 是否选中
	private boolean CanCheck = false;
	private int linetype=0;// 下划线

	private float width = 80;
	
	public FlowInfoCheckBox(Context context) {
		super(context, null);
		mContext = context;
		initView();
	}
	
	private void initView() {
		View ContentView = LayoutInflater.from(mContext).inflate(R.layout.flowinfocheckbox, this, true);
		mTitle = (TextView) ContentView.findViewById(R.id.textView1);
		cbRepayment = (CheckBox) ContentView.findViewById(R.id.cbRepayment);
		mLine = (TextView) ContentView.findViewById(R.id.tv_line);
		cbRepayment.setEnabled(CanCheck);
		if(linetype==0){
			mLine.setVisibility(View.VISIBLE);
		} else if(linetype==1){
			mLine.setVisibility(View.GONE);
		}
		LinearLayout.LayoutParams tv_title_lp = (LinearLayout.LayoutParams)mTitle.getLayoutParams();
		tv_title_lp.width = CommonUtils.dip2px(mContext, width);
		mTitle.setLayoutParams(tv_title_lp);
	}
	
	public TextView getmTitle() {
		return mTitle;
	}
	
	public CheckBox getmCheckBox() {
		return cbRepayment;
	}
	
	public void setmTitle(String title) {
		mTitle.setText(title);
	}
	
	public float getwidth() {
		return this.width;
	}
	
	/**
	 * Takes dp, the same unit as the default of 80 used by initView.
	 */
	public void setwidth(float width) {
		this.width = width;
		LinearLayout.LayoutParams tv_title_lp = (LinearLayout.LayoutParams)mTitle.getLayoutParams();
		tv_title_lp.width = CommonUtils.dip2px(mContext, width);
		mTitle.setLayoutParams(tv_title_lp);
	}
	
	public int getLinetype() {
		return linetype;
	}

	/**
	 * 0 shows the underline and 1 hides it; any other value is only stored.
	 */
	public void setLinetype(int linetype) {
		this.linetype = linetype;
		if(linetype==0){
			mLine.setVisibility(View.VISIBLE);
		} else if(linetype==1){
			mLine.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns the value last given to setCheck; nothing here updates it when the user taps the
	 * box, so it can differ from getmCheckBox().isChecked().
	 */
	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
		cbRepayment.setChecked(isCheck);
	}
	
	public boolean isCanCheck() {
		return CanCheck;
	}

	/**
	 * Enabling only allows toggling; it does not change the checked state.
	 */
	public void setCanCheck(boolean CanCheck) {
		this.CanCheck = CanCheck;
		cbRepayment.setEnabled(CanCheck);
	}
}
