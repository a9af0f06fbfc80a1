/*
 * Shows houses as a single-choice checkbox list, with the selection held in a parallel checkStatus
 * list indexed by position. initData clears every flag, sets the one at the tapped position and
 * refreshes the list. getView then reads each row's flag to tick its checkbox.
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

import jeez.pms.bean.HomeBean;
import jeez.pms.bean.HouseBean;
import jeez.pms.mobilesys.R;

public class FeeChooseAdapter extends BaseAdapter {

	private Context context;
	private List<HouseBean> list;
	/**
	 * Must hold at least as many entries as list, because getView reads the flag at each row's
	 * position. A null entry is shown as unchecked.
	 */
	public List<Boolean> checkStatus;

	public FeeChooseAdapter(Context context, List<HouseBean> list, List<Boolean> checkStatus) {
		this.context = context;
		this.list = list;
		this.checkStatus = checkStatus;
	}

	/**
	 * 点击checkbox
	 * 
	 * @param position
	 */
	public void initData(int position) {
		// Clearing every flag before setting one keeps at most one house selected. The caller's
		// list object is changed in place, so the caller sees the choice directly.
		for (int i = 0; i < checkStatus.size(); i++) {
			checkStatus.set(i, false);
		}
		checkStatus.set(position, true);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public HouseBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void getDelete(HomeBean bean) {
		list.remove(bean);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Child views are looked up on each call, and every property is set in every branch,
			// so a recycled row carries nothing over from its previous position.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_prob_select, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tv_pro_type);
		CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb_pro_item);
		View view_line = convertView.findViewById(R.id.view_line);

		final HouseBean bean = list.get(position);
		tv.setTextSize(14);
		tv.setText(bean.getName());

		Boolean aBoolean = checkStatus.get(position);
		if (aBoolean != null) {
			if (aBoolean) {
				cb.setChecked(true);
			} else {
				cb.setChecked(false);
			}
		} else {
			cb.setChecked(false);
		}
		// The divider is hidden on the first row so no line sits above the top item.
		if (position == 0) {
			view_line.setVisibility(View.GONE);
		} else {
			view_line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

}
