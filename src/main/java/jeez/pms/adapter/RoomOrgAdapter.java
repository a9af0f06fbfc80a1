package jeez.pms.adapter;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.SortModel;

/**
 * Organisations (type 0) and their communities; a row is checked when its id is in the
 * organisation map or the community map of the current selection.
 */
public class RoomOrgAdapter extends SortModelListAdapter {

	private final HashMap<Integer, SortModel> orgMap;
	private final HashMap<Integer, SortModel> communiteMap;

	public RoomOrgAdapter(Context context, List<SortModel> list, HashMap<Integer, SortModel> orgMap,
			HashMap<Integer, SortModel> communiteMap) {
		super(context, list);
		this.orgMap = orgMap;
		this.communiteMap = communiteMap;
	}

	@Override
	protected String title(SortModel model) {
		return model.getType() == 0 ? model.getName() : "    " + model.getName();
	}

	@Override
	protected Boolean checked(int position) {
		SortModel model = list.get(position);
		HashMap<Integer, SortModel> map = model.getType() == 0 ? orgMap : communiteMap;
		return map != null && map.containsKey(model.getId());
	}
}
