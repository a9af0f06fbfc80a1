/*
 * Lists Opinion rows, each with a check box that mirrors statusArray by position. getView only
 * reads the array. The screen that handles taps writes the new state there and refreshes the list
 * for the box to change.
 */
package jeez.pms.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import jeez.pms.bean.Opinion;
import jeez.pms.mobilesys.R;

/**
 * Approvers of a flow item to communicate with: person and opinion, with a check box whose
 * state is statusArray (by row, all unchecked at first).
 */
public class ApproveOpinionAdapter extends BaseAdapter {

	public SparseBooleanArray statusArray = new SparseBooleanArray();
	private List<Opinion> list;
	private Context context;

	public ApproveOpinionAdapter(List<Opinion> list, Context context) {
		this.list = list;
		this.context = context;
		// Seeds one false entry per row present at construction. SparseBooleanArray.get also
		// returns false for any row without an entry.
		for (int i = 0; i < getCount(); i++) {
			statusArray.put(i, false);
		}
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Opinion getItem(int position) {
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
		Opinion opinion = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_item_title)).setText(opinion.getPerson());
		((TextView) convertView.findViewById(R.id.tv_item_sub)).setText(opinion.getOpinion());
		((CheckBox) convertView.findViewById(R.id.checkbox)).setChecked(statusArray.get(position));
		return convertView;
	}
}
