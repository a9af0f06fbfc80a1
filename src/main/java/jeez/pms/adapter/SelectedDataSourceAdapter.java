/*
 * Lists SelectedValue items in two-line rows. getView reuses or inflates R.layout.item_two_line
 * and sets the item text as the title, its number as the second line and its position at the
 * right. It then stores the item as the view's tag.
 */
package jeez.pms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jeez.pms.bean.SelectedValue;
import jeez.pms.mobilesys.R;

/**
 * Devices to pick: name, then number and position; each row's tag is its SelectedValue.
 */
public class SelectedDataSourceAdapter extends BaseAdapter {

	public List<SelectedValue> list;
	private Context context;

	public SelectedDataSourceAdapter(Context context, List<SelectedValue> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so the adapter can exist before its data is set.
		return list == null ? 0 : list.size();
	}

	@Override
	public SelectedValue getItem(int position) {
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
		SelectedValue item = list.get(position);
		TextView title = (TextView) convertView.findViewById(R.id.tv_item_title);
		TextView sub = (TextView) convertView.findViewById(R.id.tv_item_sub);
		TextView right = (TextView) convertView.findViewById(R.id.tv_item_right);
		title.setText(item.getText());
		sub.setText(item.getNumber());
		right.setText(item.getPosition());
		// Setting the tag on every bind keeps a recycled view pointing at the value it now
		// displays.
		convertView.setTag(item);
		return convertView;
	}
}
