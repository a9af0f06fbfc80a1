/*
 * Shows stored inspection results in reused two-line rows, reading the public mSource list on each
 * bind.
 */
package jeez.pms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jeez.pms.bean.InspectionContentModel;
import jeez.pms.mobilesys.R;

/** Locally stored inspection results waiting to be submitted: point name and its position. */
public class InspectionListAdapter extends BaseAdapter {

	public List<InspectionContentModel> mSource;
	private Context mContext;

	public InspectionListAdapter(Context context, List<InspectionContentModel> source) {
		this.mContext = context;
		this.mSource = source;
	}

	@Override
	public int getCount() {
		return mSource == null ? 0 : mSource.size();
	}

	@Override
	public InspectionContentModel getItem(int position) {
		return mSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_two_line, null);
		}
		// The second line joins longitude and latitude with a comma; for example, 113.26 and 23.13
		// give "113.26, 23.13". The right-hand text is not set by this adapter.
		InspectionContentModel model = mSource.get(position);
		((TextView) convertView.findViewById(R.id.tv_item_title)).setText(model.getGoalName());
		((TextView) convertView.findViewById(R.id.tv_item_sub)).setText(
				model.getLongitude() + ", " + model.getLatitude());
		return convertView;
	}
}
