/*
 * Shows a collapsible block of read-only text lines: a header with a name and a count toggles a
 * container of lines below it. bind inflates the layout, then for each entry in the bean's info
 * list adds a white row holding the text, with placeholder words turned back into symbols, plus a
 * one-pixel divider. It finally writes the name and count into the header. isHasFoucsDot records
 * whether the block is open; the header click flips it along with the container's visibility.
 */
package jeez.pms.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jeez.pms.bean.FlowInfoBean;
import jeez.pms.mobilesys.R;

public class FlowInfoView extends LinearLayout {

	private Context mContext;
	private ImageView iv_detailZ;
	private LinearLayout ly_detailZ;
	private LinearLayout ll_detailtext;
	private TextView tv_detailZ;
	/**
	 * True while the text container is shown; starts false, so the block starts collapsed.
	 */
	private boolean isHasFoucsDot = false;


	/**
	 * Sets no context and inflates nothing, so bind has to be called before this view shows
	 * anything; bind supplies the context and inflates the layout.
	 */
	public FlowInfoView(Context context) {
		super(context, null);
	}

	public FlowInfoView(Context mContext, AttributeSet attrs) {
		super(mContext, attrs);
		this.mContext = mContext;
		initView();
	}

	// Turns placeholder words back into the special characters they stand for.
	public String replacexml1(String text) {
		return text.replace("极致百分号", "%")
				.replace("极致乘号", "*").replace("极致井号","#")
				.replace("极致与号", "&").replace("极致币别符","¥")
				.replace("极致艾特号","@").replace("极致左括号","(")
				.replace("极致右括号",")");
	}

	private void initView() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.activity_flowinfo_list_item, this, true);
		ly_detailZ = (LinearLayout) view.findViewById(R.id.ly_detailZ);
		ll_detailtext = (LinearLayout) view.findViewById(R.id.ll_detailtext);
		iv_detailZ = (ImageView) view.findViewById(R.id.iv_detailZ);
		tv_detailZ = (TextView) view.findViewById(R.id.tv_detailZ);
		ly_detailZ.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isHasFoucsDot) {
					isHasFoucsDot = false;
					ll_detailtext.setVisibility(View.GONE);
					iv_detailZ
							.setImageResource(R.drawable.ic_shixin_jiantou_you);
				} else {
					isHasFoucsDot = true;
					ll_detailtext.setVisibility(View.VISIBLE);
					iv_detailZ
							.setImageResource(R.drawable.ic_shixin_jiantou_xia);
				}
			}
		});

	}

	public boolean isHasFoucsDot() {
		return isHasFoucsDot;
	}

	/**
	 * Only sets the flag; the container and arrow change on the next header click, which flips
	 * from this value.
	 */
	public void setHasFoucsDot(boolean isHasFoucsDot) {
		this.isHasFoucsDot = isHasFoucsDot;
	}

	public void bind(FlowInfoBean flowInfoBean, Context mContext)
			throws Exception {
		this.mContext = mContext;
		initView();
		// Every entry in the info list must be a ContentValue, or reading it below throws.
		for (int i = 0; i < flowInfoBean.getInfolist().size(); i++) {
			LinearLayout line = new LinearLayout(mContext);
			line.setOrientation(LinearLayout.VERTICAL);
			line.setBackgroundColor(Color.WHITE);
			// 10 dp converted to pixels for the screen density and used as the left and right
			// padding; the top and bottom padding of 15 below are raw pixels.
			int padding = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources()
							.getDisplayMetrics());

			TextView vv = new TextView(mContext);
			vv.setText(this.replacexml1(flowInfoBean.getInfolist().get(i).getText()));
			vv.setMinHeight(50);
			// Width 170 and minimum height 50 are pixels, while text size 14 is in sp.
			vv.setWidth(170);
			vv.setTextColor(mContext.getResources().getColor(R.color.tgray));
			vv.setTextSize(14);
			vv.setLineSpacing(0, 1.1f);
			vv.setPadding(padding, 15, padding, 15);
			line.addView(vv);

			// Full width and 1 pixel high, colored as a line between rows.
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 1);
			TextView divider = new TextView(mContext);
			divider.setLayoutParams(lp);
			divider.setBackgroundColor(mContext.getResources()
					.getColor(R.color.linecolor));
			line.addView(divider);

			ll_detailtext.addView(line);
		}
		// e.g. a bean named Notes with 4 entries shows "Notes(4)".
		tv_detailZ.setText(flowInfoBean.getInfoName() + "("
				+ flowInfoBean.getInfolist().size() + ")");
	}
}
