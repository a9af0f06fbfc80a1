/*
 * Binds rows of a bill cursor into a two-line layout. It reads the first two column names in from
 * instead of binding through the to view IDs.
 */
package jeez.pms.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import jeez.pms.mobilesys.R;

/**
 * Downloaded inspection bills from the local bill table: the columns named in from (line and
 * plan time) on the two lines of each row.
 */
public class InspectionBillAdapter extends SimpleCursorAdapter {

	private final String[] from;

	public InspectionBillAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
		this.from = from;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Every row uses item_two_line, whatever layout the constructor received.
		return LayoutInflater.from(context).inflate(R.layout.item_two_line, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view.findViewById(R.id.tv_item_title)).setText(column(cursor, 0));
		((TextView) view.findViewById(R.id.tv_item_sub)).setText(column(cursor, 1));
	}

	/**
	 * Returns the text of the i-th column named in from. It returns "" when from is null or too
	 * short, or when the cursor has no such column. For example, with one name in from,
	 * column(cursor, 1) gives "" and the second line is blank.
	 */
	private String column(Cursor cursor, int i) {
		if (from == null || from.length <= i) {
			return "";
		}
		int index = cursor.getColumnIndex(from[i]);
		return index < 0 ? "" : cursor.getString(index);
	}
}
