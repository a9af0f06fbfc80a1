package jeez.pms.adapter;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.SortModel;

/**
 * Organisations (type 0), each followed by its communities (indented). letters holds one
 * model per letter in use, as the screen built it for its index bar.
 */
public class RoomCustmerOrgAdapter extends SortModelListAdapter {

	private final List<SortModel> letters;

	public RoomCustmerOrgAdapter(Context context, List<SortModel> list, List<SortModel> letters) {
		super(context, list);
		this.letters = letters;
	}

	@Override
	protected String title(SortModel model) {
		return model.getType() == 0 ? model.getName() : "    " + model.getName();
	}
}
