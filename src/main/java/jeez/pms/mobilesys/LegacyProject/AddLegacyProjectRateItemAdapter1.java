/*
 * Binds each LegacyProjectRate to a row of item_legacy_project_rate, showing its date, its content
 * and a photo count taken from its attachment list. The date, the content and the photo area all
 * share the one listener the screen passes in, and each carries the row position as its tag, so
 * the listener can find the record with list.get(tag). readOnly 1 disables only the two text
 * fields.
 */
package jeez.pms.mobilesys.LegacyProject;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jeez.pms.bean.LegacyProjectRate;
import jeez.pms.mobilesys.R;

/**
 * Progress registrations of a legacy bill: im_rateadd1 date, im_rateadd2 content and
 * ly_rateadd3 the photo count, each handled by the screen's click listener with the row's
 * position as tag.
 */
public class AddLegacyProjectRateItemAdapter1 extends BaseAdapter {

	private List<LegacyProjectRate> list;
	private Context context;
	private View.OnClickListener clickListener;
	/**
	 * Compared with 1 only, so any other value, 0 included, leaves the date and content editable.
	 */
	private int readOnly;

	public AddLegacyProjectRateItemAdapter1(List<LegacyProjectRate> list, Context context,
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
	public LegacyProjectRate getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every text, tag, listener and enabled state below is set again on
		// each call; otherwise a reused row would keep the values of its earlier position.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_legacy_project_rate, null);
		}
		LegacyProjectRate rate = list.get(position);
		TextView tvDate = (TextView) convertView.findViewById(R.id.im_rateadd1);
		TextView tvContent = (TextView) convertView.findViewById(R.id.im_rateadd2);
		View lyPhotos = convertView.findViewById(R.id.ly_rateadd3);
		TextView tvPhotos = (TextView) convertView.findViewById(R.id.tv_rate_photos);
		tvDate.setText(rate.getDate());
		tvContent.setText(rate.getContent());
		// A null attachment list counts as zero, so a new registration shows 图片（0）, and one with
		// three attachments shows 图片（3）.
		int photos = rate.getAccList() == null ? 0 : rate.getAccList().size();
		tvPhotos.setText("图片（" + photos + "）");
		View[] clickable = { tvDate, tvContent, lyPhotos };
		for (View v : clickable) {
			v.setTag(position);
			v.setOnClickListener(clickListener);
		}
		// The photo area is not disabled here, so its clicks still reach the listener when
		// readOnly is 1.
		tvDate.setEnabled(readOnly != 1);
		tvContent.setEnabled(readOnly != 1);
		return convertView;
	}
}
