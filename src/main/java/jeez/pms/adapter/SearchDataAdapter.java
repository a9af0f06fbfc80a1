/*
 * Reuses SortModelListAdapter's letter-headed rows and only supplies the department as the second
 * line. An empty department hides that line, and no check box is shown.
 */
package jeez.pms.adapter;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.SortModel;

/**
 * Address book search results: name, then department.
 */
public class SearchDataAdapter extends SortModelListAdapter {

	public SearchDataAdapter(Context context, List<SortModel> list) {
		super(context, list);
	}

	@Override
	protected String subtitle(SortModel model) {
		return model.getDepartment();
	}
}
