package jeez.pms.mobilesys.LegacyProject;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jeez.pms.bean.LegacyProjectInfo;
import jeez.pms.mobilesys.R;

/**
 * Legacy-problem rows of a bill. Each field is a text the screen's click listener handles by
 * id, with the row's position as tag: im_add1 item, im_add2 unit, im_add3 date, im_add5 level,
 * im_add6 completion status, im_add7 completion date, im_add8 acceptance. With readOnly 1 the
 * screen ignores the clicks.
 */
public class AddLegacyProjectInfoItemAdapter1 extends BaseAdapter {

	private List<LegacyProjectInfo> list;
	private Context context;
	private View.OnClickListener clickListener;
	private int readOnly;

	public AddLegacyProjectInfoItemAdapter1(List<LegacyProjectInfo> list, Context context,
			View.OnClickListener clickListener, int readOnly) {
		this.list = list;
		this.context = context;
		this.clickListener = clickListener;
		this.readOnly = readOnly;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public LegacyProjectInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private void bind(View row, int id, String text, int position) {
		TextView tv = (TextView) row.findViewById(id);
		tv.setText(text == null ? "" : text);
		tv.setTag(position);
		tv.setOnClickListener(clickListener);
		tv.setEnabled(readOnly != 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_legacy_project_info, null);
		}
		LegacyProjectInfo info = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_legacy_index)).setText("遗留问题" + (position + 1));
		bind(convertView, R.id.im_add1, info.getTital(), position);
		bind(convertView, R.id.im_add2, info.getUnit(), position);
		bind(convertView, R.id.im_add3, info.getDate(), position);
		bind(convertView, R.id.im_add5, info.getLevel(), position);
		bind(convertView, R.id.im_add6, info.getCompletion_status(), position);
		bind(convertView, R.id.im_add7, info.getCompletion_date(), position);
		bind(convertView, R.id.im_add8, info.getSituation(), position);
		return convertView;
	}
}
