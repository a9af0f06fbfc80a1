/*
 * Shows Bluetoothdevice entries in the shared two-line row layout, with the door number as the
 * title and the address as the sub line.
 */
package jeez.pms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jeez.pms.bean.Bluetoothdevice;
import jeez.pms.mobilesys.R;

/** Door controllers found by the Bluetooth scan: door number and device address. */
public class BluetoothAdapter extends BaseAdapter {

	private Context context;
	private List<Bluetoothdevice> list;

	public BluetoothAdapter(Context context, List<Bluetoothdevice> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as no rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Bluetoothdevice getItem(int position) {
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
		Bluetoothdevice device = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_item_title)).setText(device.getDoorNumber());
		((TextView) convertView.findViewById(R.id.tv_item_sub)).setText(device.getAddress());
		((TextView) convertView.findViewById(R.id.tv_item_right)).setText("");
		return convertView;
	}
}
