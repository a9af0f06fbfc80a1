/*
 * Fills a grid of Type entries and marks the one that matches the current dispatch entity's type
 * name. The static DispatchHelper.dispatchEntity is read at each bind, so redrawing the grid after
 * that entity changes moves the selection.
 */
package jeez.pms.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jeez.pms.bean.Type;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.dispatch.DispatchHelper;

/**
 * Grid of the service types of one large type. The type whose name is the type name of
 * DispatchHelper.dispatchEntity is drawn selected.
 */
public class DispatchServiceTypeAdapter extends BaseAdapter {

	private Context context;
	private List<Type> list;
	private int largeTypeID;

	public DispatchServiceTypeAdapter(Context context, List<Type> list, int largeTypeID) {
		this.context = context;
		this.list = list;
		this.largeTypeID = largeTypeID;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Type getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item IDs are the type IDs, not positions.
		return list.get(position).getID();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_dispatch_service_type, null);
		}
		Type type = list.get(position);
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_name_type);
		tvName.setText(type.getName());
		// A type is selected when its name equals the entity's type name and its large type is 0
		// or this grid's largeTypeID. For example, with largeTypeID 5 a type of large type 0 or 5
		// can match and one of large type 3 cannot. A null entity or a null name selects nothing.
		boolean selected = DispatchHelper.dispatchEntity != null && type.getName() != null
				&& type.getName().equals(DispatchHelper.dispatchEntity.get_TypeName())
				&& (type.getLargeTypeID() == 0 || type.getLargeTypeID() == largeTypeID);
		convertView.setSelected(selected);
		return convertView;
	}
}
