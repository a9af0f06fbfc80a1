/*
 * Loads every customer for the configured UserID and keeps those whose code or name contains the
 * key, ignoring case.
 */
package jeez.pms.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import jeez.pms.bean.CustomerInfo;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.CustomerDb;

/**
 * Customer suggestions "Code(Name)" (tag ID) among the logged-in user's customers whose code
 * or name contains the typed text.
 */
public class AutoCompleteCustomerAdapter extends AutoCompleteBaseAdapter {

	public AutoCompleteCustomerAdapter(Context context, int layout, Cursor c, String field, int flags) {
		super(context, c, field, flags);
	}

	@Override
	protected MatrixCursor query(String key) {
		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		int userID = CommonHelper.getConfigSingleIntKey(context, "UserID");
		for (CustomerInfo ci : new CustomerDb().getCustomerforAddressbook(userID)) {
			if (contains(ci.getCode(), key) || contains(ci.getName(), key)) {
				// For example, code C01 and name Lakeview give the text "C01(Lakeview)", with the
				// customer ID as the tag.
				addRow(cursor, ci.getCode() + "(" + ci.getName() + ")", ci.getID());
			}
		}
		return cursor;
	}
}
