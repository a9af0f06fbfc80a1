/*
 * Shows rooms as square grid cells, four across. Each cell is labelled with its room number and,
 * when the room has several customers, the name of the customer whose type equals the room's user
 * type. The cell whose ID equals the house ID in DispatchHelper.dispatchEntity is drawn selected.
 * Cell size comes from the real screen width in the constructor, and rows are recycled through a
 * tagged ViewHolder.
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

import jeez.pms.bean.Room;
import jeez.pms.bean.RoomCustomer;
import jeez.pms.bean.RoomCustomers;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.dispatch.DispatchHelper;

public class DispatchRoomAdapter extends BaseAdapter {

	private Context context;
	private List<Room> list;
	private int itemWidth;
 	
	public DispatchRoomAdapter(Context context, List<Room> list) {
		this.context = context;
		this.list = list;

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point point = new Point();
		display.getRealSize(point);

		// Sizing is (screen width - 50dp) / 4, applied to both width and height. For example, a
		// 1080px screen at 3x density gives (1080 - 150) / 4 = 232px.
		itemWidth = (point.x - CommonUtils.dip2px(context, 50)) / 4;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Room getItem(int position) {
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
			convertView = View.inflate(context, R.layout.item_dispatch_room, null);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name_room);

			LinearLayout llRoom = (LinearLayout) convertView.findViewById(R.id.ll_room_item);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemWidth, itemWidth);
			llRoom.setLayoutParams(params);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		Room room = list.get(position);
		RoomCustomers customers = room.getCustomers();
		// A user type of 0 leaves nothing to match, so only the number is shown. The customer list
		// is read only when the type is non-zero.
		if (room.getUserType() != 0) {
			List<RoomCustomer> cusList = customers.getList();
			// With zero or one customer, the plain number is used. With two or more, the number is
			// set first as a fallback and then overwritten for each matching customer, so the last
			// match wins. For example, room 101 with a matching customer shows "101(name)".
			if (cusList != null && cusList.size() > 1) {
				vh.tv_name.setText(room.getNumber());
				for (RoomCustomer customer : cusList) {
					int type = customer.getType();
					if (type == room.getUserType()) {
						vh.tv_name.setText(room.getNumber() + "(" + customer.getName() + ")");
					}
				}
			} else {
				vh.tv_name.setText(room.getNumber());
			}
		} else {
			vh.tv_name.setText(room.getNumber());
		}
		
		// Selection is cleared in every non-matching branch so a recycled cell does not keep
		// another room's highlight. A houseID of 0 means no room is chosen.
		if (DispatchHelper.dispatchEntity != null) {
			int houseID = DispatchHelper.dispatchEntity.getHouseID();
			if (houseID != 0) {
				if (room.getID() == houseID) {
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
