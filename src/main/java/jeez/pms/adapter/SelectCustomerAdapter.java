package jeez.pms.adapter;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.SortModel;

/**
 * Customers to pick: name, then mobile phone. map holds each row's check state, starting
 * checked for names in empids (the picker's live list); outside "single" mode rows show a check box.
 */
public class SelectCustomerAdapter extends SortModelListAdapter {

	public HashMap<Integer, Boolean> map = new HashMap<Integer, Boolean>();
	private final String param;
	private final List<String> empids;

	public SelectCustomerAdapter(Context context, List<SortModel> list, String param, List<String> empids) {
		super(context, list);
		this.param = param;
		this.empids = empids;
		updateListView(this.list);
	}

	/** a new list gets its check states anew, from the names in empids */
	@Override
	public void updateListView(List<SortModel> list) {
		super.updateListView(list);
		map.clear();
		for (int i = 0; i < this.list.size(); i++) {
			map.put(i, empids != null && empids.contains(this.list.get(i).getName()));
		}
	}

	@Override
	protected String subtitle(SortModel model) {
		return model.getMobilephone();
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
