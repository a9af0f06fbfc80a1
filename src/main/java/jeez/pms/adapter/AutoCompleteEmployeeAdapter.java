package jeez.pms.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import jeez.pms.bean.Employee;
import jeez.pms.common.EmployeeDb;

/**
 * Employee suggestions "Number(Name)" (tag EmployeeID) for employees whose name, number or
 * initials contain the typed text.
 */
public class AutoCompleteEmployeeAdapter extends AutoCompleteBaseAdapter {

	public AutoCompleteEmployeeAdapter(Context context, int layout, Cursor c, String field, int flags) {
		super(context, c, field, flags);
	}

	@Override
	protected MatrixCursor query(String key) {
		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		for (Employee e : new EmployeeDb().GetempbyUserID(key)) {
			addRow(cursor, e.getNumber() + "(" + e.getName() + ")", e.getEmployeeID());
		}
		return cursor;
	}
}
