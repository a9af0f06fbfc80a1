/*
 * Adapts TradeRecordBean items to two-line rows. Each record is turned into XML, and the text of
 * its leaf elements is taken in document order. The first three values fill the title, sub and
 * right text views, and any further values are not shown.
 */
package jeez.pms.mobilesys.Payment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jeez.pms.bean.TradeRecordBean;
import jeez.pms.common.CommonHelper;
import jeez.pms.mobilesys.R;

/**
 * Collection records: the record's first values (as the server sent them) on the title, second
 * and right-hand lines, in field order as CollectionInfoActivity lists them.
 */
public class TradeRecordListAdapter extends BaseAdapter {

	/**
	 * Same leaf pattern as CollectionInfoActivity, so both screens read the fields in the same
	 * order.
	 */
	private static final Pattern FIELD = Pattern.compile("<([A-Za-z_][A-Za-z0-9_]*)>([^<]*)</\\1>");

	private Context context;
	private List<TradeRecordBean> list;

	public TradeRecordListAdapter(Context context, List<TradeRecordBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows as empty instead of throwing, though getItem still needs a non-null
		// list.
		return list == null ? 0 : list.size();
	}

	@Override
	public TradeRecordBean getItem(int position) {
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
		// Values are extracted again on every bind. Each view is always set, so a record with only
		// two fields leaves the right text blank rather than keeping a recycled row's old value.
		List<String> values = new ArrayList<String>();
		Matcher m = FIELD.matcher(CommonHelper.toXml(list.get(position)));
		while (m.find()) {
			values.add(m.group(2));
		}
		((TextView) convertView.findViewById(R.id.tv_item_title)).setText(values.size() > 0 ? values.get(0) : "");
		((TextView) convertView.findViewById(R.id.tv_item_sub)).setText(values.size() > 1 ? values.get(1) : "");
		((TextView) convertView.findViewById(R.id.tv_item_right)).setText(values.size() > 2 ? values.get(2) : "");
		return convertView;
	}
}
