/*
 * Reuses SortModelListAdapter's letter-headed rows, without check boxes, and supplies the
 * department and post as the second line.
 */
package jeez.pms.adapter;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.SortModel;

/**
 * Letter-sorted colleagues: name, then department and post.
 */
public class WorkerAdapter extends SortModelListAdapter {

	public WorkerAdapter(Context context, List<SortModel> list) {
		super(context, list);
	}

	@Override
	protected String subtitle(SortModel model) {
		String dept = model.getDepartment() == null ? "" : model.getDepartment();
		// A null department becomes empty. Department Sales with post Clerk gives "Sales - Clerk",
		// and an empty post leaves just "Sales".
		return android.text.TextUtils.isEmpty(model.getPost()) ? dept : dept + " - " + model.getPost();
	}
}
