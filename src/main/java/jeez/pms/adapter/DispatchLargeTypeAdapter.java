/*
 * Builds one row per large category. Each row looks up that category's sub-types in a local
 * database, shows them in a non-scrolling grid through DispatchServiceTypeAdapter, and hides the
 * row when there are none. Tapping a grid cell stamps the chosen sub-type with its parent's name
 * and ID, then posts it to the caller's handler as message what 1.
 */
package jeez.pms.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jeez.pms.bean.LargeType;
import jeez.pms.bean.Type;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.TypeDb;
import jeez.pms.mobilesys.R;
import jeez.pms.view.NoScrollGridView;

public class DispatchLargeTypeAdapter extends BaseAdapter {

	private Context context;
	private List<LargeType> list;
	/**
	 * Receives the tapped Type in msg.obj, with what set to 1, whenever a grid cell is clicked.
	 */
	private Handler handler;
	
	public DispatchLargeTypeAdapter(Context context, List<LargeType> list, Handler handler){
		this.context = context;
		this.list = list;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public LargeType getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final LargeType largeType = list.get(position);
		int typeID = largeType.getID();
		
		TypeDb db = new TypeDb();
		// The sub-type query runs on every getView call, and the shared database is closed right
		// after, so no connection stays open between rows.
		final List<Type> typeList = db.getTypesByID(typeID);
		DatabaseManager.getInstance().closeDatabase();
		
		ViewHolder vh = null;
		// A new row is inflated on every call and convertView is not reused, so the grid listener
		// and grid adapter are always bound to this position's data.
		convertView = View.inflate(context, R.layout.item_dispatch_large_type, null);
		vh = new ViewHolder();
		vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		vh.gv_type = (NoScrollGridView) convertView.findViewById(R.id.gv_dispatch_type);
		
		vh.gv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parentView, View itemView, int subPosition, long id) {
				// subPosition indexes typeList, which lines up with the grid because the grid's
				// adapter is built from this same list.
				Type type = typeList.get(subPosition);
				// The parent's name and ID are copied onto the Type so the message's receiver
				// knows which large category the choice came from.
				type.setLargeTypeName(largeType.getName());
				type.setLargeTypeID(largeType.getID());
				
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = type;
				handler.sendMessage(msg);
			}
		});
		
		if(typeList != null && typeList.size() > 0){
			vh.tv_name.setText(largeType.getName());
			DispatchServiceTypeAdapter adapter = new DispatchServiceTypeAdapter(context, typeList, largeType.getID());
			vh.gv_type.setAdapter(adapter);
			vh.tv_name.setVisibility(View.VISIBLE);
			vh.gv_type.setVisibility(View.VISIBLE);
		}else{
			vh.tv_name.setVisibility(View.GONE);
			vh.gv_type.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	static class ViewHolder{
		TextView tv_name;
		NoScrollGridView gv_type;
	}
}
