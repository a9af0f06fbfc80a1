/*
 * Builds suggestions from one of three sources chosen by setType, with employees as the default.
 * Employees come already filtered by the key from the employee database. Organisations and
 * departments are loaded whole and filtered here, keeping those whose name or number contains the
 * key, ignoring case.
 */
package jeez.pms.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import java.util.List;

import jeez.pms.bean.ContentValue;
import jeez.pms.bean.Employee;
import jeez.pms.common.DeptDb;
import jeez.pms.common.EmployeeDb;
import jeez.pms.common.OrganizeDb;

/**
 * Suggestions "Name(...)" with the record's ID as tag, by type: 0 organisations "Name(Number)",
 * 1 departments "Name(Number)", 2 employees "Name(Department)".
 */
public class AutoCompleteExamineAdapter extends AutoCompleteBaseAdapter {

	public static final int TYPE_ORG = 0;
	public static final int TYPE_DEPT = 1;
	public static final int TYPE_EMPLOYEE = 2;

	private int type = TYPE_EMPLOYEE;

	public AutoCompleteExamineAdapter(Context context, int layout, Cursor c, String field, int flags) {
		super(context, c, field, flags);
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	protected MatrixCursor query(String key) {
		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		if (type == TYPE_EMPLOYEE) {
			for (Employee e : new EmployeeDb().GetempbyUserID(key)) {
				addRow(cursor, e.getName() + "(" + e.getDeptName() + ")", e.getEmployeeID());
			}
			return cursor;
		}
		// Any type other than 0 or 2 falls through to departments, e.g. setType(5) searches
		// departments.
		List<ContentValue> list = type == TYPE_ORG ? new OrganizeDb().GetOrgs() : new DeptDb().getDept();
		// A null list from the database yields an empty cursor.
		if (list != null) {
			for (ContentValue cv : list) {
				if (contains(cv.getText(), key) || contains(cv.getTag(), key)) {
					addRow(cursor, cv.getText() + "(" + cv.getTag() + ")", cv.getValue());
				}
			}
		}
		return cursor;
	}
}
