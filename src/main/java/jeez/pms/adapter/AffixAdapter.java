/*
 * Shows AffixViewModel bills in two-line rows, with the time on the right.
 */
package jeez.pms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jeez.pms.bean.AffixViewModel;
import jeez.pms.mobilesys.R;

/**
 * Affix bills: subject, organisation and department, amount and time. Each row's tag is its
 * AffixViewModel, which the list screen's click and context menu read.
 */
public class AffixAdapter extends BaseAdapter {

	private Context context;
	private List<AffixViewModel> list;

	public AffixAdapter(Context context, List<AffixViewModel> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView and getItem are never asked for a position.
		return list == null ? 0 : list.size();
	}

	@Override
	public AffixViewModel getItem(int position) {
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
		AffixViewModel affix = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_item_title)).setText(affix.getSubject());
		((TextView) convertView.findViewById(R.id.tv_item_sub)).setText(
				affix.getOrgName() + " " + affix.getDeptName() + "  " + affix.getAmount());
		((TextView) convertView.findViewById(R.id.tv_item_right)).setText(affix.getTime());
		// The tag is reset on every bind, so a recycled view always carries the bill it now shows.
		convertView.setTag(affix);
		return convertView;
	}
}
