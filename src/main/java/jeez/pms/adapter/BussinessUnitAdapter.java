/*
 * Supplies only the sub line of a business-unit row; SortModelListAdapter draws the rest of the
 * row.
 */
package jeez.pms.adapter;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.SortModel;

/**
 * Letter-sorted business units: name, then contact person and phone.
 */
public class BussinessUnitAdapter extends SortModelListAdapter {

	public BussinessUnitAdapter(Context context, List<SortModel> list) {
		super(context, list);
	}

	@Override
	protected String subtitle(SortModel model) {
		return join(model.getContactperson(), model.getPhone());
	}

	/**
	 * Adds the two-space separator only when both parts exist. For example, ("Ops desk", "") gives
	 * "Ops desk", and ("Ops desk", "8801") gives "Ops desk  8801".
	 */
	static String join(String a, String b) {
		if (android.text.TextUtils.isEmpty(a)) {
			return b;
		}
		return android.text.TextUtils.isEmpty(b) ? a : a + "  " + b;
	}
}
