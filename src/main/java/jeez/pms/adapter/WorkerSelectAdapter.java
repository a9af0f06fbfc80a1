package jeez.pms.adapter;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.SortModel;

/**
 * Colleagues to pick: name, then department and post. In "more" mode each row has a check
 * box; map holds the check states, starting checked for ids in empids (user ids when the title
 * is "选择用户", else employee ids).
 */
public class WorkerSelectAdapter extends SortModelListAdapter {

	public HashMap<Integer, Boolean> map = new HashMap<Integer, Boolean>();
	private final String param;
	private final String title;

	public WorkerSelectAdapter(Context context, List<SortModel> list, String param, String title,
			List<String> empids) {
		super(context, list);
		this.param = param;
		this.title = title;
		fillMap(empids);
	}

	private void fillMap(List<String> empids) {
		map.clear();
		for (int i = 0; i < list.size(); i++) {
			SortModel m = list.get(i);
			String id = "选择用户".equals(title) ? String.valueOf(m.getUserid()) : String.valueOf(m.getEmployeeid());
			map.put(i, empids != null && empids.contains(id));
		}
	}

	/** Shows list with the rows whose ids are in empids checked. */
	public void updateListView(List<SortModel> list, List<String> empids) {
		this.list = list == null ? new java.util.ArrayList<SortModel>() : list;
		fillMap(empids);
		notifyDataSetChanged();
	}

	/** Shows list with the given check states (by row). */
	public void updateListView2(List<SortModel> list, HashMap<Integer, Boolean> map) {
		this.list = list == null ? new java.util.ArrayList<SortModel>() : list;
		this.map = map == null ? new HashMap<Integer, Boolean>() : map;
		notifyDataSetChanged();
	}

	@Override
	protected String subtitle(SortModel model) {
		String dept = model.getDepartment() == null ? "" : model.getDepartment();
		return android.text.TextUtils.isEmpty(model.getPost()) ? dept : dept + " - " + model.getPost();
	}

	@Override
	protected Boolean checked(int position) {
		if (!"more".equals(param)) {
			return null;
		}
		Boolean b = map.get(position);
		return b != null && b;
	}
}
