/*
 * Lists MaintainRecordBill entries in reused two-line rows, each row tagged with its record.
 */
package jeez.pms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jeez.pms.bean.MaintainRecordBill;
import jeez.pms.mobilesys.R;

/**
 * A device's maintenance records: content, begin and end date.
 */
public class MaintainRecordAdapter extends BaseAdapter {

	public List<MaintainRecordBill> list;
	private Context context;

	public MaintainRecordAdapter(Context context, List<MaintainRecordBill> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public MaintainRecordBill getItem(int position) {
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
		MaintainRecordBill item = list.get(position);
		TextView title = (TextView) convertView.findViewById(R.id.tv_item_title);
		TextView sub = (TextView) convertView.findViewById(R.id.tv_item_sub);
		TextView right = (TextView) convertView.findViewById(R.id.tv_item_right);
		title.setText(item.getContent());
		// Joins the two dates with " - ". Java string concatenation turns a null date into the
		// text "null", so a missing end date gives "<begin> - null".
		sub.setText(item.getBeginDate() + " - " + item.getEndDate());
		// Cleared on each bind because the layout has a right-hand text that a recycled row could
		// otherwise keep.
		right.setText("");
		convertView.setTag(item);
		return convertView;
	}
}
