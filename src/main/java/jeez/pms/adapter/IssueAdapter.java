/*
 * Lists the Issue entries of one check item and opens the tapped one in CheckProblemActivity for a
 * result. The intent carries the group, child and issue positions along with the state of the
 * owning CheckItemsAdapter.
 */
package jeez.pms.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jeez.pms.bean.Issue;
import jeez.pms.bean.UndertakeCheckItem;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.undertakecheck.CheckProblemActivity;

/**
 * Problems recorded on one check item: type, severity and description. Tapping a problem opens
 * it in CheckProblemActivity (request 12, with "issue" and its "issuePosition"), as the add
 * button of the owning CheckItemsAdapter does for a new one.
 */
public class IssueAdapter extends BaseAdapter {

	private Context context;
	private List<Issue> issues;
	private Activity activity;
	private int groupPosition;
	private int childPosition;
	private UndertakeCheckItem checkItem;
	/**
	 * Read when a row is tapped, not when it is bound, so islocal, ReadOnly, type and checkDate
	 * carry the parent's state at that moment.
	 */
	private CheckItemsAdapter parentAdapter;

	public IssueAdapter(Context context, List<Issue> issues, Activity activity, int groupPosition, int childPosition,
			UndertakeCheckItem checkItem, CheckItemsAdapter parentAdapter) {
		this.context = context;
		this.issues = issues;
		this.activity = activity;
		this.groupPosition = groupPosition;
		this.childPosition = childPosition;
		this.checkItem = checkItem;
		this.parentAdapter = parentAdapter;
	}

	@Override
	public int getCount() {
		return issues == null ? 0 : issues.size();
	}

	@Override
	public Issue getItem(int position) {
		return issues.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_two_line, null);
		}
		final Issue issue = issues.get(position);
		((TextView) convertView.findViewById(R.id.tv_item_title)).setText(issue.getIssueTypeName());
		((TextView) convertView.findViewById(R.id.tv_item_sub)).setText(issue.getIssueDesc());
		((TextView) convertView.findViewById(R.id.tv_item_right)).setText(issue.getSeverityLevelName());
		// The listener is replaced on every bind, so a recycled row opens the issue now at its
		// position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CheckProblemActivity.class);
				intent.putExtra("issue", issue);
				intent.putExtra("issuePosition", position);
				intent.putExtra("groupPosition", groupPosition);
				intent.putExtra("childPosition", childPosition);
				// local is 0 when the parent adapter is local and 1 otherwise.
				intent.putExtra("local", parentAdapter.islocal ? 0 : 1);
				// A read-only parent (ReadOnly 1) sends type 0; otherwise the parent's type is
				// passed through.
				intent.putExtra("type", parentAdapter.ReadOnly == 1 ? 0 : parentAdapter.type);
				intent.putExtra("DetailID", checkItem.getDetailID());
				intent.putExtra("outId", checkItem.getMsgID());
				intent.putExtra("quests", checkItem.getQuests());
				intent.putExtra("checkDate", parentAdapter.checkDate);
				// Started on the activity, not the context, so the result arrives in that
				// activity's onActivityResult with request code 12.
				activity.startActivityForResult(intent, 12);
			}
		});
		return convertView;
	}
}
