/*
 * Lists MaintainPlan entries in reused two-line rows and attaches each row's plan as its tag.
 */
package jeez.pms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jeez.pms.bean.MaintainPlan;
import jeez.pms.mobilesys.R;

/**
 * Maintenance plans: name and bill number, maintenance type. Each row's tag is its plan, which
 * the plan list returns on a tap.
 */
public class MaintainPlanAdapter extends BaseAdapter {

	private List<MaintainPlan> list;
	private Context context;

	public MaintainPlanAdapter(List<MaintainPlan> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public MaintainPlan getItem(int position) {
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
		MaintainPlan plan = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_item_title)).setText(plan.getMaintianName());
		((TextView) convertView.findViewById(R.id.tv_item_sub)).setText(plan.getBillNo());
		((TextView) convertView.findViewById(R.id.tv_item_right)).setText(plan.getMaintianType());
		// Set on every bind, so a recycled row's tag always holds the plan it now shows.
		convertView.setTag(plan);
		return convertView;
	}
}
