/*
 * Reuses SortModelListAdapter's letter-headed rows. The second line is a fixed label for models of
 * type 0 and the model's organisation for any other type.
 */
package jeez.pms.adapter;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.SortModel;

/**
 * Letter-sorted organisations and departments to pick from.
 */
public class SelectDeptAdapter extends SortModelListAdapter {

	public SelectDeptAdapter(Context context, List<SortModel> list) {
		super(context, list);
	}

	@Override
	protected String subtitle(SortModel model) {
		return model.getType() == 0 ? "组织机构" : model.getOrg();
	}
}
