/*
 * Queries the ProCode table directly, binding one LIKE pattern to both name and code. A match on
 * either gives a row, and results are capped at 50.
 */
package jeez.pms.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import jeez.pms.common.DatabaseManager;

/** Program suggestions: names (tag code) of local program codes whose name or code contains the text. */
public class AutoCompleteProCodeAdapter extends AutoCompleteBaseAdapter {

	public AutoCompleteProCodeAdapter(Context context, int layout, Cursor c, String field, int flags) {
		super(context, c, field, flags);
	}

	@Override
	protected MatrixCursor query(String key) {
		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		// The key abc becomes %abc%, a substring match. A % or _ typed in the key also acts as a
		// LIKE wildcard.
		String like = "%" + key + "%";
		Cursor c = DatabaseManager.getInstance().openDatabase().rawQuery(
				"select Programname,Programcode from ProCode where Programname like ? or Programcode like ? limit 50",
				new String[] { like, like });
		try {
			while (c.moveToNext()) {
				addRow(cursor, c.getString(0), c.getString(1));
			}
		} finally {
			c.close();
		}
		return cursor;
	}
}
