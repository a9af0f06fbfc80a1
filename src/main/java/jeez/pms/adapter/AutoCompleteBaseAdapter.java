package jeez.pms.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import jeez.pms.common.DatabaseManager;
import jeez.pms.mobilesys.R;

/**
 * Suggestions of an AutoCompleteTextView read from the local database. Each row is a TextView
 * whose text is the suggestion (e.g. "Number(Name)") and whose tag is the record's ID; picking
 * a row puts its text in the box. field names the column the caller searches by.
 */
abstract class AutoCompleteBaseAdapter extends CursorAdapter {

	static final String[] COLUMNS = { "_id", "Text", "Tag" };

	protected Context context;
	protected String field;

	AutoCompleteBaseAdapter(Context context, Cursor c, String field, int flags) {
		super(context, c, flags);
		this.context = context;
		this.field = field;
	}

	/** Rows (COLUMNS) matching key; key is never empty. */
	protected abstract MatrixCursor query(String key);

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		if (constraint == null || TextUtils.isEmpty(constraint.toString().trim())) {
			return null;
		}
		try {
			return query(constraint.toString().trim());
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	@Override
	public CharSequence convertToString(Cursor cursor) {
		return cursor.getString(1);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.auto_complete_item, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView tv = (TextView) view;
		tv.setText(cursor.getString(1));
		tv.setTag(cursor.getString(2));
	}

	static boolean contains(String value, String key) {
		return value != null && value.toLowerCase().contains(key.toLowerCase());
	}

	static void addRow(MatrixCursor cursor, String text, Object tag) {
		cursor.addRow(new Object[] { cursor.getCount(), text, tag == null ? "" : String.valueOf(tag) });
	}
}
