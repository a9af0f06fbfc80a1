/*
 * Lists CommonItem values in two-line rows. getView reuses or inflates R.layout.item_two_line,
 * shows each item's name as the title and its number as the second line, and blanks the right-hand
 * text.
 */
package jeez.pms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jeez.pms.bean.CommonItem;
import jeez.pms.mobilesys.R;

/**
 * Values of a flow field to pick: number and name of each CommonItem.
 */
public class TypeAdapter extends BaseAdapter {

	public List<CommonItem> list;
	private Context context;

	public TypeAdapter(Context context, List<CommonItem> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public CommonItem getItem(int position) {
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
		CommonItem item = list.get(position);
		TextView title = (TextView) convertView.findViewById(R.id.tv_item_title);
		TextView sub = (TextView) convertView.findViewById(R.id.tv_item_sub);
		TextView right = (TextView) convertView.findViewById(R.id.tv_item_right);
		title.setText(item.getName());
		sub.setText(item.getNumber());
		// This list does not use the layout's right-hand text view, so it is set empty on every
		// bind.
		right.setText("");
		return convertView;
	}
}
