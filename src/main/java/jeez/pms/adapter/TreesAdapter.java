/*
 * Lists Tree items in two-line rows. getView reuses or inflates R.layout.item_two_line, shows the
 * folder name as the title and hides the second line. It writes the id at the right only when
 * showId is set, and tags the view with its Tree.
 */
package jeez.pms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jeez.pms.bean.Tree;
import jeez.pms.mobilesys.R;

/**
 * Service large types as folders; each row's tag is its Tree. With showId the id is shown
 * beside the name.
 */
public class TreesAdapter extends BaseAdapter {

	public List<Tree> list;
	private Context context;
	private boolean showId;

	public TreesAdapter(Context context, List<Tree> list, boolean showId) {
		this.context = context;
		this.list = list;
		this.showId = showId;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Tree getItem(int position) {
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
		Tree item = list.get(position);
		TextView title = (TextView) convertView.findViewById(R.id.tv_item_title);
		TextView sub = (TextView) convertView.findViewById(R.id.tv_item_sub);
		TextView right = (TextView) convertView.findViewById(R.id.tv_item_right);
		title.setText(item.getFolderName());
		sub.setVisibility(View.GONE);
		// With showId off, the right-hand text is set to an empty string rather than left as it
		// was, so it stays blank. With showId on, an item with id 12 shows "12".
		right.setText(showId ? String.valueOf(item.getId()) : "");
		convertView.setTag(item);
		return convertView;
	}
}
