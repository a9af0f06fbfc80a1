/*
 * Renders arrears from one flat list in which header beans and bill beans are mixed. getView
 * styles each row by its item type and sets its checkbox from boolArray, which is keyed by row
 * position, not by bill.
 */
package jeez.pms.mobilesys.fees;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import jeez.pms.bean.ArrearageBean;
import jeez.pms.mobilesys.R;

/**
 * Arrears to pay: group headers (item type 1, the month) followed by their bills (date due,
 * amount and late fee). boolArray holds each row's tick, all unticked at first; the screen
 * flips it on taps.
 */
public class ArrearageFeeAdapter extends BaseAdapter {

	public SparseBooleanArray boolArray = new SparseBooleanArray();
	private Context context;
	private List<ArrearageBean> list;

	public ArrearageFeeAdapter(Context context, List<ArrearageBean> list) {
		this.context = context;
		this.list = list;
		// Seeds one false entry per position at construction; positions added later also read
		// false, the default of SparseBooleanArray.get.
		for (int i = 0; i < getCount(); i++) {
			boolArray.put(i, false);
		}
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public ArrearageBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_check_line, null);
		}
		ArrearageBean bean = list.get(position);
		TextView title = (TextView) convertView.findViewById(R.id.tv_item_title);
		TextView sub = (TextView) convertView.findViewById(R.id.tv_item_sub);
		// Headers get a grey background and no subtitle, and every other type is a bill row on
		// white. Both branches set visibility and background because a recycled view may still
		// carry the other kind's look.
		if (bean.getItemType() == 1) {
			title.setText(bean.getShouldDate());
			sub.setVisibility(View.GONE);
			convertView.setBackgroundColor(0xfff5f5f5);
		} else {
			title.setText(bean.getShouldDate() + "  " + bean.getBillNo());
			sub.setVisibility(View.VISIBLE);
			sub.setText("金额 " + bean.getBaseAmount() + "  滞纳金 " + bean.getLateFee());
			convertView.setBackgroundColor(0xffffffff);
		}
		((CheckBox) convertView.findViewById(R.id.checkbox)).setChecked(boolArray.get(position));
		return convertView;
	}
}
