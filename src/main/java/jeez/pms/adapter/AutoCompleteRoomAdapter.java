package jeez.pms.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import jeez.pms.bean.Room;
import jeez.pms.common.RoomDb;

/** Room suggestions: numbers (tag ID) of local rooms whose number contains the typed text. */
public class AutoCompleteRoomAdapter extends AutoCompleteBaseAdapter {

	public AutoCompleteRoomAdapter(Context context, int layout, Cursor c, String field, int flags) {
		super(context, c, field, flags);
	}

	@Override
	protected MatrixCursor query(String key) {
		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		for (Room room : new RoomDb().query()) {
			if (contains(room.getNumber(), key)) {
				addRow(cursor, room.getNumber(), room.getID());
			}
		}
		return cursor;
	}
}
