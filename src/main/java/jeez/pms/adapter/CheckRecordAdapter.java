/*
 * Binds EquipCheckRecordBill items to two-line rows and tags each row with its record, so a click
 * handler can read the record from the view. The public list is read on every call, so a change to
 * it shows at the next redraw.
 */
package jeez.pms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jeez.pms.bean.EquipCheckRecordBill;
import jeez.pms.mobilesys.R;

/**
 * A device's check records: content, checker and date, result.
 */
public class CheckRecordAdapter extends BaseAdapter {

	public List<EquipCheckRecordBill> list;
	private Context context;

	public CheckRecordAdapter(Context context, List<EquipCheckRecordBill> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public EquipCheckRecordBill getItem(int position) {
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
		EquipCheckRecordBill item = list.get(position);
		TextView title = (TextView) convertView.findViewById(R.id.tv_item_title);
		TextView sub = (TextView) convertView.findViewById(R.id.tv_item_sub);
		TextView right = (TextView) convertView.findViewById(R.id.tv_item_right);
		title.setText(item.getContent());
		// The sub line is the checker and the check date, separated by two spaces.
		sub.setText(item.getEmployee() + "  " + item.getCheckDate());
		right.setText(item.getResult());
		// The tag is refreshed on every bind, so a recycled row never carries an earlier record.
		convertView.setTag(item);
		return convertView;
	}
}
