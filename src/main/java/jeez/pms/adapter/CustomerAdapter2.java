package jeez.pms.adapter;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.SortModel;

/**
 * Letter-sorted customers: name, then code and phone. With param "more" a row is checked when
 * its name is in empids.
 */
public class CustomerAdapter2 extends SortModelListAdapter {

	private final String param;
	private final List<String> empids;

	public CustomerAdapter2(Context context, List<SortModel> list, String param, List<String> empids) {
		super(context, list);
		this.param = param;
		this.empids = empids;
	}

	@Override
	protected String subtitle(SortModel model) {
		return BussinessUnitAdapter.join(model.getClientCode(), model.getMobilephone());
	}

	@Override
	protected Boolean checked(int position) {
		if (!"more".equals(param)) {
			return null;
		}
		return empids != null && empids.contains(list.get(position).getName());
	}
}
