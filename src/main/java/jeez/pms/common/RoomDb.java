/*
 * Keeps rooms in the Room table. add stores a list in one transaction, deleteAll clears it, query
 * returns every row with no set order, and getroombyname finds a room by its Number column.
 */
package jeez.pms.common;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import jeez.pms.bean.Room;

/**
 * Description:房间数据库操作Utiles
 */
public class RoomDb {
    private SQLiteDatabase db;
    private final String TB_NAME = "Room";

    public RoomDb() {
        db = DatabaseManager.getInstance().openDatabase();
    }

    /** Inserts all items in one transaction. */
    public void add(List<Room> list) {
        db.beginTransaction();
        try {
            for (Room item : list) {
                db.insert(TB_NAME, null, DbBean.values(item));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteAll() {
        db.delete(TB_NAME, null, null);
    }

    public List<Room> query() {
        return DbBean.readAll(db.query(TB_NAME, null, null, null, null, null, null), Room.class);
    }

    /** The room with this number, or null. */
    public Room getroombyname(String number) {
        // Only one room comes back even if several rows share the number; with no order by, which
        // one is not fixed.
        return DbBean.first(db.query(TB_NAME, null, "Number=?", new String[]{number}, null, null, null),
                Room.class);
    }
}
