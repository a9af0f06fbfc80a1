/*
 * Copies the device archive's matches for the key into the suggestion cursor, reading column 1 as
 * the number and column 2 as the name.
 */
package jeez.pms.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import jeez.pms.common.DeviceArchiveDb;

/** Device suggestions "Number(Name)" (tag Number) from the local device archive. */
public class AutoCompleteDeviceAdapter extends AutoCompleteBaseAdapter {

	public AutoCompleteDeviceAdapter(Context context, int layout, Cursor c, String field, int flags) {
		super(context, c, field, flags);
	}

	@Override
	protected MatrixCursor query(String key) {
		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		Cursor c = new DeviceArchiveDb().queryDeviceName(key);
		try {
			while (c.moveToNext()) {
				addRow(cursor, c.getString(1) + "(" + c.getString(2) + ")", c.getString(1));
			}
		} finally {
			// The source cursor is closed even if reading fails. Only the copied MatrixCursor goes
			// back to the list.
			c.close();
		}
		return cursor;
	}
}
