/*
 * Shows problem types as check rows built from R.layout.item_check_line. The constructor seeds map
 * with one entry per position, and getView hides the second line and sets each check box from map.
 * map is keyed by position, so replacing list without rebuilding map leaves the old check states
 * on the new positions.
 */
package jeez.pms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.ProblemType;
import jeez.pms.mobilesys.R;

/**
 * Problem types to pick one of; map holds each row's check state, starting checked for the
 * type named selectnames.
 */
public class SelectProblemTypeAdapter extends BaseAdapter {

	public List<ProblemType> list;
	public HashMap<Integer, Boolean> map = new HashMap<Integer, Boolean>();
	public String selectnames;
	private Context context;

	public SelectProblemTypeAdapter(Context context, List<ProblemType> list, String selectnames) {
		this.context = context;
		this.list = list;
		this.selectnames = selectnames;
		// Looping to getCount means a null list adds no entries. If several types share the name
		// selectnames, each of them starts checked.
		for (int i = 0; i < getCount(); i++) {
			map.put(i, selectnames != null && selectnames.equals(list.get(i).getName()));
		}
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public ProblemType getItem(int position) {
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
		((TextView) convertView.findViewById(R.id.tv_item_title)).setText(list.get(position).getName());
		convertView.findViewById(R.id.tv_item_sub).setVisibility(View.GONE);
		// A position missing from map reads as unchecked instead of throwing on unboxing.
		Boolean checked = map.get(position);
		((CheckBox) convertView.findViewById(R.id.checkbox)).setChecked(checked != null && checked);
		return convertView;
	}
}
