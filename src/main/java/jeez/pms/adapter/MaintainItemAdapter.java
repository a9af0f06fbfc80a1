/*
 * Shows MaintainItem rows with a check box that mirrors each item's checked flag. The flag on the
 * item is the data, and the box is only redrawn from it.
 */
package jeez.pms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import jeez.pms.bean.MaintainItem;
import jeez.pms.mobilesys.R;

/**
 * Maintenance items of a plan with a check box each; while editable, tapping a row flips the
 * item's checked flag, which the screen requires on at least one item.
 */
public class MaintainItemAdapter extends BaseAdapter {

	private Context context;
	private List<MaintainItem> list;
	private boolean editable;

	public MaintainItemAdapter(Context context, List<MaintainItem> list, boolean editable) {
		this.context = context;
		this.list = list;
		this.editable = editable;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public MaintainItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_check_line, null);
		}
		final MaintainItem item = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_item_title)).setText(item.getName());
		((TextView) convertView.findViewById(R.id.tv_item_sub)).setText(item.getContent());
		final CheckBox cb = (CheckBox) convertView.findViewById(R.id.checkbox);
		cb.setChecked(item.getChecked());
		cb.setEnabled(editable);
		// The box itself takes no taps, so the row click below is the only way to change it, and
		// the item and the box stay in step.
		cb.setClickable(false);
		// Set on every bind. Passing null when not editable also removes any listener a recycled
		// row kept from an earlier bind.
		convertView.setOnClickListener(editable ? new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the flag on the item first, then redraws the box from it.
				item.setChecked(!item.getChecked());
				cb.setChecked(item.getChecked());
			}
		} : null);
		return convertView;
	}
}
