package jeez.pms.adapter;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.SortModel;

/**
 * Letter-sorted buildings or rooms of a community. With param "more" each row has a check box,
 * checked when its id is in ids; isSearch marks a list of search results (no letter headers).
 */
public class RoomCustmerCommunityAdapter extends SortModelListAdapter {

	private final String param;
	private final List<String> ids;
	private final boolean isSearch;

	public RoomCustmerCommunityAdapter(List<SortModel> list, Context context, String param, List<String> ids,
			boolean isSearch) {
		super(context, list);
		this.param = param;
		this.ids = ids;
		this.isSearch = isSearch;
	}

	@Override
	public int getSectionForPosition(int position) {
		return isSearch ? -1 : super.getSectionForPosition(position);
	}

	@Override
	public int getPositionForSection(int section) {
		if (!isSearch) {
			return super.getPositionForSection(section);
		}
		for (int i = 0; i < getCount(); i++) {
			if (super.getSectionForPosition(i) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected Boolean checked(int position) {
		if (!"more".equals(param)) {
			return null;
		}
		return ids != null && ids.contains(String.valueOf(list.get(position).getId()));
	}
}
