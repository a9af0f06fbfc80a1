package jeez.pms.adapter;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.SortModel;

/**
 * Business units to pick: name, then contact and phone. map holds each row's check state,
 * starting checked for names in empids; outside "single" mode rows show a check box.
 */
public class SelectBussinessUnitAdapter extends SortModelListAdapter {

	public HashMap<Integer, Boolean> map = new HashMap<Integer, Boolean>();
	private final String param;

	public SelectBussinessUnitAdapter(Context context, List<SortModel> list, String param, List<String> empids) {
		super(context, list);
		this.param = param;
		fillMap(empids);
	}

	private void fillMap(List<String> empids) {
		map.clear();
		for (int i = 0; i < list.size(); i++) {
			map.put(i, empids != null && empids.contains(list.get(i).getName()));
		}
	}

	/** Shows list with the rows whose names are in empids checked. */
	public void updateListView(List<SortModel> list, List<String> empids) {
		this.list = list == null ? new java.util.ArrayList<SortModel>() : list;
		fillMap(empids);
		notifyDataSetChanged();
	}

	@Override
	protected String subtitle(SortModel model) {
		return BussinessUnitAdapter.join(model.getContactperson(), model.getPhone());
	}

	@Override
	protected Boolean checked(int position) {
		if ("single".equals(param)) {
			return null;
		}
		Boolean b = map.get(position);
		return b != null && b;
	}
}
