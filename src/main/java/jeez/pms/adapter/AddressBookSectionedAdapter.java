/*
 * Feeds a pinned-header list of departments and their employees. Headers come from sectionList and
 * rows from datas. A section shows rows only when status marks it open and datas holds its list.
 * Whoever toggles a section must update status and datas and then have the list redraw, because
 * the adapter only reads these public maps.
 */
package jeez.pms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.SortModel;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.pinnedheaderlistview.SectionedBaseAdapter;

/**
 * Address book by department: sectionList holds the departments (section headers with their
 * employee count); datas holds the loaded employees of each opened section and status whether
 * it is open. The screen fills datas/status when a header is tapped.
 */
public class AddressBookSectionedAdapter extends SectionedBaseAdapter {

	public List<SortModel> sectionList;
	public HashMap<Integer, Boolean> status = new HashMap<Integer, Boolean>();
	public HashMap<Integer, List<SortModel>> datas = new HashMap<Integer, List<SortModel>>();
	private Context context;

	public AddressBookSectionedAdapter(Context context, List<SortModel> sectionList) {
		this.context = context;
		this.sectionList = sectionList;
	}

	@Override
	public Object getItem(int section, int position) {
		return datas.get(section) == null ? null : datas.get(section).get(position);
	}

	@Override
	public long getItemId(int section, int position) {
		return position;
	}

	@Override
	public int getSectionCount() {
		return sectionList == null ? 0 : sectionList.size();
	}

	@Override
	public int getCountForSection(int section) {
		Boolean open = status.get(section);
		List<SortModel> list = datas.get(section);
		// A section counts zero rows when its status is missing or false, or when its employees
		// are not loaded. For example, an open section with three loaded employees gives 3; the
		// same section closed gives 0.
		return open == null || !open || list == null ? 0 : list.size();
	}

	@Override
	public View getItemView(int section, int position, View convertView, ViewGroup parent) {
		// Headers and rows share view type 0, so either kind may be offered for reuse. The root id
		// tells whether convertView is really a row layout; otherwise a new row is inflated.
		if (convertView == null || convertView.getId() != R.id.ll_address_item) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_address_book_child, null);
		}
		SortModel model = datas.get(section).get(position);
		((TextView) convertView.findViewById(R.id.tv_item_title)).setText(model.getName());
		((TextView) convertView.findViewById(R.id.tv_item_sub)).setText(model.getPost());
		((TextView) convertView.findViewById(R.id.tv_item_right)).setText(model.getMobilephone());
		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		if (convertView == null || convertView.getId() != R.id.ll_address_header) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_address_book_header, null);
		}
		SortModel dept = sectionList.get(section);
		((TextView) convertView.findViewById(R.id.tv_header_name)).setText(dept.getName());
		((TextView) convertView.findViewById(R.id.tv_header_count)).setText(dept.getNumber());
		Boolean open = status.get(section);
		((ImageView) convertView.findViewById(R.id.iv_header_arrow)).setRotation(open != null && open ? 90 : 0);
		return convertView;
	}

	@Override
	public int getSectionHeaderViewType(int section) {
		// Because headers and rows both report type 0, the two view builders must check the root
		// id before reusing a view.
		return 0;
	}

	@Override
	public int getItemViewType(int section, int position) {
		return 0;
	}
}
