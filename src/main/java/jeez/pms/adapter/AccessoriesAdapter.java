/*
 * Binds each Accessory to a two-line row showing file name, type and size. A tap on a row is
 * forwarded through the public OnListItemListener, which the screen attaches its handlers to.
 */
package jeez.pms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jeez.pms.bean.Accessory;
import jeez.pms.common.ListenerSource;
import jeez.pms.mobilesys.R;

/**
 * Attachment names of a drop-down list. Tapping a row sends its Accessory to OnListItemListener.
 */
public class AccessoriesAdapter extends ArrayAdapter<Accessory> {

	public ListenerSource OnListItemListener = new ListenerSource();
	private Context context;

	public AccessoriesAdapter(Context context, int resource, List<Accessory> list) {
		super(context, resource, list);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_two_line, null);
		}
		final Accessory accessory = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_item_title)).setText(accessory.getFileName());
		((TextView) convertView.findViewById(R.id.tv_item_sub)).setText(accessory.getFileType());
		((TextView) convertView.findViewById(R.id.tv_item_right)).setText(accessory.getFileSize());
		// A new listener is set on every bind, so a recycled row reports the accessory of its
		// current position, not the one it first showed.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnListItemListener.notifyEvent(accessory);
			}
		});
		return convertView;
	}
}
