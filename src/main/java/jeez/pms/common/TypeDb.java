/*
 * Keeps the service types (服务类别) in the shared SQLite table "Type". add bulk-inserts a downloaded
 * list stamped with the user's id, deleteAll empties the whole table, and getTypesByID reads back
 * the rows of one LargeTypeID.
 */
package jeez.pms.common;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import jeez.pms.bean.Type;

/**
 * Description:服务类别数据库操作Utiles
 */
public class TypeDb {
    private SQLiteDatabase db;
    private final String TB_NAME = "Type";

    /**
     * The connection comes from DatabaseManager's shared instance when the object is built, and
     * every method of this class then works on it.
     */
    public TypeDb() {
        db = DatabaseManager.getInstance().openDatabase();
    }

    /** Inserts all items, each tagged with userID, in one transaction. */
    public void add(List<Type> list, int userID) {
        db.beginTransaction();
        try {
            for (Type item : list) {
                ContentValues values = DbBean.values(item);
                values.put("UserID", userID);
                db.insert(TB_NAME, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteAll() {
        db.delete(TB_NAME, null, null);
    }

    /** The types of one large type. */
    public List<Type> getTypesByID(int largeTypeID) {
        // The id is bound as a string argument, and with no orderBy the rows come back in SQLite's
        // own order.
        return DbBean.readAll(db.query(TB_NAME, null, "LargeTypeID=?", new String[]{String.valueOf(largeTypeID)},
                null, null, null), Type.class);
    }
}
