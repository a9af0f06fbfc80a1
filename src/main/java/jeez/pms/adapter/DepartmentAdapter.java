package jeez.pms.adapter;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.SortModel;

/**
 * Letter-sorted organisations and departments (type 0 organisation). letters holds one model per
 * letter in use, as the screen built it for its index bar.
 */
public class DepartmentAdapter extends SortModelListAdapter {

	private final List<SortModel> letters;

	public DepartmentAdapter(Context context, List<SortModel> list, List<SortModel> letters) {
		super(context, list);
		this.letters = letters;
	}

	@Override
	protected String subtitle(SortModel model) {
		return model.getType() == 0 ? "组织机构" : model.getOrg();
	}
}
