package jeez.pms.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jeez.pms.bean.CheckPlanBean;
import jeez.pms.bean.UndertakeCheckBean;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.undertakecheck.LocalUndertakeCheckStatusActivity;
import jeez.pms.mobilesys.undertakecheck.UndertakeCheckActivity;

/**
 * Undertake-check plans grouped by building: each group row shows its title and one line per
 * plan. Tapping a plan sends message 4 to the handler with an Intent that opens it in
 * UndertakeCheckActivity: in LocalUndertakeCheckStatusActivity the bill kept offline ("undertakecheck"
 * = the plan), elsewhere the bill on the server through the user's to-do of it ("MsgID", "KID";
 * without a to-do it opens read-only); both with "CheckTypeID".
 */
public class CheckListViewAdapter extends BaseAdapter {

	private Context context;
	private List<UndertakeCheckBean> list;
	private int checkTypeID;
	private Handler handler;

	public CheckListViewAdapter(Context context, List<UndertakeCheckBean> list, int checkTypeID, Handler handler) {
		this.context = context;
		this.list = list;
		this.checkTypeID = checkTypeID;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public UndertakeCheckBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_check_plan_group, null);
		}
		UndertakeCheckBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_group_title)).setText(bean.getTitle());
		LinearLayout llPlans = (LinearLayout) convertView.findViewById(R.id.ll_group_items);
		llPlans.removeAllViews();
		List<CheckPlanBean> plans = bean.getPlanBeanList();
		if (plans != null) {
			for (final CheckPlanBean plan : plans) {
				View row = LayoutInflater.from(context).inflate(R.layout.item_two_line, llPlans, false);
				((TextView) row.findViewById(R.id.tv_item_title)).setText(plan.getName());
				((TextView) row.findViewById(R.id.tv_item_sub)).setText(plan.getBuildName());
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, UndertakeCheckActivity.class);
						if (context instanceof LocalUndertakeCheckStatusActivity) {
							intent.putExtra("undertakecheck", plan);
						} else {
							intent.putExtra("MsgID", plan.getMsgID());
							intent.putExtra("KID", plan.getID());
							intent.putExtra("SourceID", String.valueOf(plan.getID()));
							intent.putExtra("Type", plan.getMsgID() > 0 ? 1 : 2);
						}
						intent.putExtra("CheckTypeID", checkTypeID);
						Message msg = handler.obtainMessage(4, intent);
						handler.sendMessage(msg);
					}
				});
				llPlans.addView(row);
			}
		}
		return convertView;
	}
}
