/*
 * Shows repair records in two-line rows. getView reuses or inflates R.layout.item_two_line and
 * puts the failure type in the title, the failure content below it, and the begin and end dates
 * joined by " - " at the right. It then stores the record as the row's tag, so a click handler can
 * read the record back from the view.
 */
package jeez.pms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jeez.pms.bean.RepairRecordBill;
import jeez.pms.mobilesys.R;

/**
 * A device's repair records: failure type and content, begin and end date.
 */
public class RepairRecordAdapter extends BaseAdapter {

	public List<RepairRecordBill> list;
	private Context context;

	public RepairRecordAdapter(Context context, List<RepairRecordBill> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public RepairRecordBill getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_two_line, null);
		}
		RepairRecordBill item = list.get(position);
		TextView title = (TextView) convertView.findViewById(R.id.tv_item_title);
		TextView sub = (TextView) convertView.findViewById(R.id.tv_item_sub);
		TextView right = (TextView) convertView.findViewById(R.id.tv_item_right);
		title.setText(item.getFailureType());
		sub.setText(item.getFailureContent());
		right.setText(item.getBeginDate() + " - " + item.getEndDate());
		// The tag is rewritten on each bind, so a recycled view always carries the record it
		// currently shows.
		convertView.setTag(item);
		return convertView;
	}
}
