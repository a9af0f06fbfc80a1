/*
 * Lists scan records in two-line rows. getView reuses or inflates R.layout.item_two_line and shows
 * the point item name as the title, the employee and date separated by two spaces below it, and a
 * status text at the right. It then tags the view with its record.
 */
package jeez.pms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jeez.pms.bean.ScanRecordBill;
import jeez.pms.mobilesys.R;

/**
 * Inspection scans of a point: point item, inspector and time, exceptions found.
 */
public class ScanRecordAdapter extends BaseAdapter {

	public List<ScanRecordBill> list;
	private Context context;

	public ScanRecordAdapter(Context context, List<ScanRecordBill> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public ScanRecordBill getItem(int position) {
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
		ScanRecordBill item = list.get(position);
		TextView title = (TextView) convertView.findViewById(R.id.tv_item_title);
		TextView sub = (TextView) convertView.findViewById(R.id.tv_item_sub);
		TextView right = (TextView) convertView.findViewById(R.id.tv_item_right);
		title.setText(item.getPointItemName());
		sub.setText(item.getEmployee() + "  " + item.getDate());
		// A zero exception count shows a fixed status word; any other count is shown as the number
		// followed by a fixed suffix, so 3 gives "3条异常".
		right.setText(item.getExceptionCount() == 0 ? "正常" : item.getExceptionCount() + "条异常");
		convertView.setTag(item);
		return convertView;
	}
}
