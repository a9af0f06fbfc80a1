/*
 * Shows organisations as square grid cells, four across, and draws as selected the cell whose ID
 * matches the organisation held in DispatchHelper.dispatchEntity. Cell size is worked out once in
 * the constructor from the real screen width. getView reuses recycled rows through a tagged
 * ViewHolder and recomputes the selected state on each bind.
 */
package jeez.pms.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jeez.pms.bean.RoomCustmerOrg;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.dispatch.DispatchHelper;

public class DispatchOrgAdapter extends BaseAdapter {

	private Context context;
	private List<RoomCustmerOrg> list;
	private int itemWidth;

	public DispatchOrgAdapter(Context context, List<RoomCustmerOrg> list) {
		this.context = context;
		this.list = list;

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point point = new Point();
		display.getRealSize(point);

		// The screen width less 50dp of margins is split into four equal columns. For example, a
		// 1080px screen at 3x density gives (1080 - 150) / 4 = 232px per side.
		itemWidth = (point.x - CommonUtils.dip2px(context, 50)) / 4;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public RoomCustmerOrg getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_dispatch_org, null);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name_org);

			LinearLayout llOrg = (LinearLayout) convertView.findViewById(R.id.ll_org_item);
			// The same value is used for the height, so each cell is square.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemWidth, itemWidth);
			llOrg.setLayoutParams(params);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		RoomCustmerOrg org = list.get(position);
		vh.tv_name.setText(org.getName());

		// Selection is set explicitly in every branch because a recycled row may still carry
		// another organisation's selected state. An orgID of 0 means none is chosen, so nothing is
		// highlighted.
		if (DispatchHelper.dispatchEntity != null) {
			int orgID = DispatchHelper.dispatchEntity.getOrgID();
			if (orgID != 0) {
				if (org.getID() == orgID) {
					convertView.setSelected(true);
				} else {
					convertView.setSelected(false);
				}
			} else {
				convertView.setSelected(false);
			}
		} else {
			convertView.setSelected(false);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_name;
	}
}
