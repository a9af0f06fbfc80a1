/*
 * Feeds a list view with one two-line row per Issue. getView reuses a recycled view or inflates
 * R.layout.item_two_line, then puts the issue type name in the title, the description on the
 * second line and the severity name at the right. A fixed suffix is added to the severity name
 * when the adapter was built with isLocal set.
 */
package jeez.pms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jeez.pms.bean.Issue;
import jeez.pms.mobilesys.R;

/**
 * Issues to re-check: type and description, severity and deadline. isLocal marks issues
 * stored for offline re-checking.
 */
public class ReCheckIssuesAdapter extends BaseAdapter {

	public List<Issue> list;
	private Context context;
	private boolean isLocal;

	public ReCheckIssuesAdapter(Context context, List<Issue> list, boolean isLocal) {
		this.context = context;
		this.list = list;
		this.isLocal = isLocal;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Issue getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_two_line, null);
		}
		Issue item = list.get(position);
		TextView title = (TextView) convertView.findViewById(R.id.tv_item_title);
		TextView sub = (TextView) convertView.findViewById(R.id.tv_item_sub);
		TextView right = (TextView) convertView.findViewById(R.id.tv_item_right);
		title.setText(item.getIssueTypeName());
		sub.setText(item.getIssueDesc());
		// isLocal is only set in the constructor, so either every row of one adapter carries the
		// suffix or none does.
		right.setText(item.getSeverityLevelName() + (isLocal ? " 本地" : ""));
		return convertView;
	}
}
