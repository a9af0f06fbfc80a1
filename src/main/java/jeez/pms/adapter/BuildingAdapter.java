package jeez.pms.adapter;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.SortModel;

/**
 * Letter-sorted buildings; a row is checked when its id is in the building map of the
 * current selection.
 */
public class BuildingAdapter extends SortModelListAdapter {

	private final HashMap<Integer, SortModel> buildingMap;

	public BuildingAdapter(List<SortModel> list, Context context, HashMap<Integer, SortModel> buildingMap) {
		super(context, list);
		this.buildingMap = buildingMap;
	}

	@Override
	protected Boolean checked(int position) {
		return buildingMap != null && buildingMap.containsKey(list.get(position).getId());
	}
}
