/*
 * Lists a customer's phone numbers in reused rows that show only the number.
 */
package jeez.pms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;


import jeez.pms.mobilesys.R;

/**
 * Phone numbers of a customer, one per row.
 */
public class PhoneNumAdapter extends BaseAdapter {

	public List<String> list;
	private Context context;

	public PhoneNumAdapter(Context context, int resource, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public String getItem(int position) {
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
		String item = list.get(position);
		TextView title = (TextView) convertView.findViewById(R.id.tv_item_title);
		TextView sub = (TextView) convertView.findViewById(R.id.tv_item_sub);
		TextView right = (TextView) convertView.findViewById(R.id.tv_item_right);
		title.setText(item);
		// The row's tag is its title TextView, so a click handler can read the number from the
		// tag's text.
		convertView.setTag(title);
		sub.setVisibility(View.GONE);
		// The second line is hidden and the right-hand text cleared, leaving the number alone in
		// the row.
		right.setText("");
		return convertView;
	}
}
