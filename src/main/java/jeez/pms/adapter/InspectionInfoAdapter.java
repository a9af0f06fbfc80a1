/*
 * Lists InspectionInfoItemServiceBill entries in two-line rows with a right-hand text. Recycled
 * rows are reused and every field is read fresh on each bind.
 */
package jeez.pms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jeez.pms.bean.InspectionInfoItemServiceBill;
import jeez.pms.mobilesys.R;

/**
 * Inspection items of one inspection record: item name and its result. columns is the column
 * count of the screen's grid (3).
 */
public class InspectionInfoAdapter extends BaseAdapter {

	/**
	 * Public, so the entries can be reached from outside; getCount treats a null list as empty.
	 */
	public List<InspectionInfoItemServiceBill> list;
	private Context context;

	public InspectionInfoAdapter(Context context, List<InspectionInfoItemServiceBill> list, int columns) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public InspectionInfoItemServiceBill getItem(int position) {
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
		InspectionInfoItemServiceBill item = list.get(position);
		TextView title = (TextView) convertView.findViewById(R.id.tv_item_title);
		TextView sub = (TextView) convertView.findViewById(R.id.tv_item_sub);
		TextView right = (TextView) convertView.findViewById(R.id.tv_item_right);
		title.setText(item.getName());
		// All three texts are set on every bind, so a recycled row never keeps values from the
		// item it showed before. The value goes on the middle line and the result on the right.
		sub.setText(item.getValue());
		right.setText(item.getResult());
		return convertView;
	}
}
