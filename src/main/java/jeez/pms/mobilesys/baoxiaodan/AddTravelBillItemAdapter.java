/*
 * Turns a list of travel-claim trips into two-line rows. getCount treats a null list as empty.
 * getView reuses convertView when Android hands one back and fills three text views: the title
 * (from → to), the subtitle (date range) and the right-hand total of the trip's amounts.
 */
package jeez.pms.mobilesys.baoxiaodan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jeez.pms.bean.ChaiLvFeiBillItem;
import jeez.pms.mobilesys.R;

/**
 * Trips of a travel claim: from/to places and dates, and the sum of travel, lodging and other
 * amounts.
 */
public class AddTravelBillItemAdapter extends BaseAdapter {

	private List<ChaiLvFeiBillItem> list;
	private Context context;

	public AddTravelBillItemAdapter(List<ChaiLvFeiBillItem> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list gives 0 rows, so an adapter built before the data exists shows an empty
		// list.
		return list == null ? 0 : list.size();
	}

	@Override
	public ChaiLvFeiBillItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * An amount may come as a number or as text; null or unparsable values count as 0, so one bad
	 * field doesn't break the row, e.g. "12.5" gives 12.5 and "abc" gives 0.
	 */
	private static double amount(Object value) {
		try {
			return value == null ? 0 : Double.parseDouble(String.valueOf(value));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_two_line, null);
		}
		ChaiLvFeiBillItem item = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_item_title)).setText(
				item.getBeginLocation() + " → " + item.getEndLocation());
		((TextView) convertView.findViewById(R.id.tv_item_sub)).setText(
				item.getBeginDate() + " ~ " + item.getEndDate());
		// Example: travel "100", lodging null and other "20.5" add up to 120.5, shown as ￥120.50
		// by the two-decimal format.
		double total = amount(item.getTravelAmount()) + amount(item.getDormAmount()) + amount(item.getOtherAmount());
		((TextView) convertView.findViewById(R.id.tv_item_right)).setText(String.format("￥%.2f", total));
		return convertView;
	}
}
