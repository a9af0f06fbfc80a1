/*
 * Binds each BaoXiaoDanItem to the shared two-line row layout, filling the title, sub and right
 * text views in getView. The adapter keeps the list it was given, so changes to that list appear
 * once the adapter is told its data changed.
 */
package jeez.pms.mobilesys.baoxiaodan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jeez.pms.bean.BaoXiaoDanItem;
import jeez.pms.mobilesys.R;

/** Expense lines of an expense claim: bill type and description, amount, date and bill count. */
public class AddBaoXiaoDanItemAdapter extends BaseAdapter {

	private List<BaoXiaoDanItem> list;
	private Context context;

	public AddBaoXiaoDanItemAdapter(List<BaoXiaoDanItem> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list shows no rows, though getItem and getView still need a non-null list.
		return list == null ? 0 : list.size();
	}

	@Override
	public BaoXiaoDanItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused, and all three texts are set on every bind, so no old
			// values remain.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_two_line, null);
		}
		// Only the fee description is null-checked; the other values are joined as they are, so
		// amount 12.5 shows "￥12.5" on the right.
		BaoXiaoDanItem item = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_item_title)).setText(
				item.getBillTypeName() + "  " + (item.getFeeDesc() == null ? "" : item.getFeeDesc()));
		((TextView) convertView.findViewById(R.id.tv_item_sub)).setText(
				item.getCurrDate() + "  单据" + item.getBillCount() + "张");
		((TextView) convertView.findViewById(R.id.tv_item_right)).setText("￥" + item.getAmount());
		return convertView;
	}
}
