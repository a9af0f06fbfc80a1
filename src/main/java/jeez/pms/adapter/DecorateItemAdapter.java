/*
 * Shows each DecorateItem as a checked line and keeps its result field in step with the box, so
 * the list passed in becomes the edited data. getView rebinds recycled rows: it detaches the old
 * listener, restores the checked state, then attaches a listener for the current item.
 */
package jeez.pms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.List;

import jeez.pms.bean.DecorateItem;
import jeez.pms.mobilesys.R;

/**
 * Decoration check items: the item's name and a "合格" (qualified) box that writes the item's
 * result (1 qualified, 0 not) back into list, which the screen submits. With readOnly 1 the
 * boxes are locked.
 */
public class DecorateItemAdapter extends BaseAdapter {

	public List<DecorateItem> list;
	private Context context;
	/**
	 * 1 locks every box; any other value leaves them editable, including the default 0 from the
	 * two-argument constructor.
	 */
	private int readOnly;

	public DecorateItemAdapter(List<DecorateItem> list, Context context) {
		this(list, context, 0);
	}

	public DecorateItemAdapter(List<DecorateItem> list, Context context, int readOnly) {
		this.list = list;
		this.context = context;
		this.readOnly = readOnly;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public DecorateItem getItem(int position) {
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
		final DecorateItem item = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_item_title)).setText(item.getName());
		((TextView) convertView.findViewById(R.id.tv_item_sub)).setText("合格");
		CheckBox cb = (CheckBox) convertView.findViewById(R.id.checkbox);
		// Removing the previous listener first matters for recycled rows. Without it, setChecked
		// below would fire the listener of the item this view last showed and overwrite that
		// item's result.
		cb.setOnCheckedChangeListener(null);
		// Only a result of exactly 1 shows as checked; 0 or any other value shows unchecked.
		cb.setChecked(item.getResult() == 1);
		cb.setClickable(readOnly != 1);
		cb.setEnabled(readOnly != 1);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Writes 1 or 0 straight into the shared item, so unchecking turns any earlier
				// value into 0.
				item.setResult(isChecked ? 1 : 0);
			}
		});
		return convertView;
	}
}
