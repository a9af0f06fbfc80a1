package jeez.pms.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import jeez.pms.common.DatabaseManager;

/**
 * Scan code suggestions for an inspection point: for a device point (type 0) the scan codes
 * of the local device archive containing the typed text (tag device name); other point types
 * have no local codes.
 */
public class AutoCompleteInspectionScanCode extends AutoCompleteBaseAdapter {

	private final int pointType;

	public AutoCompleteInspectionScanCode(Context context, int layout, Cursor c, String field, int flags,
			int pointType) {
		super(context, c, field, flags);
		this.pointType = pointType;
	}

	@Override
	protected MatrixCursor query(String key) {
		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		if (pointType != 0) {
			return cursor;
		}
		Cursor c = DatabaseManager.getInstance().openDatabase().rawQuery(
				"select [ScanCode],[Name] from deviceArchive where ScanCode like ? limit 50",
				new String[] { "%" + key + "%" });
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
