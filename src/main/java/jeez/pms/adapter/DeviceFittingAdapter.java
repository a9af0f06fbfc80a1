/*
 * Binds a list of Fitting beans to rows of five TextBox fields: number, name, model, device type
 * and device level. Recycled rows are reused through a ViewHolder kept in the view's tag.
 */
package jeez.pms.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import jeez.pms.bean.Fitting;
import jeez.pms.mobilesys.R;
import jeez.pms.view.TextBox;

public class DeviceFittingAdapter extends BaseAdapter {
	
	private Context context;
	private List<Fitting> list;
	
	public DeviceFittingAdapter(Context context,List<Fitting> list) {
		this.context = context;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is never asked for a position.
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list==null?null:list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		// Inflates and looks up fields only for a new row; a recycled row only has its text
		// rebound.
		if (convertView==null) {
			holder = new ViewHolder();
			view=View.inflate(context, R.layout.item_device_fittings, null);
			holder.num = (TextBox)view.findViewById(R.id.num);
			holder.name = (TextBox)view.findViewById(R.id.name);		
			holder.model = (TextBox)view.findViewById(R.id.model);
			holder.type = (TextBox)view.findViewById(R.id.type);
			holder.level = (TextBox)view.findViewById(R.id.level);
			view.setTag(holder);
		}else {
			view = convertView;
			holder = (ViewHolder)view.getTag();
		}
		holder.num.setText(list.get(position).getNumber());		
		holder.name.setText(list.get(position).getName());
		holder.model.setText(list.get(position).getModel());
		holder.type.setText(list.get(position).getDeviceType());
		holder.level.setText(list.get(position).getDeviceLevel());
		return view;
	}

	/**
	 * Cached field lookups for one row, stored as that row's tag.
	 */
	static class ViewHolder {
		TextBox num;
		TextBox name;
		TextBox model;
		TextBox type;
		TextBox level;
	}
}
