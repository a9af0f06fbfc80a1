/*
 * Caches the service categories locally: a list is written in one transaction with the given user
 * id on each row, read back in full, or cleared.
 */
package jeez.pms.common;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import jeez.pms.bean.LargeType;

/**
 * Description:服务大类数据库操作Utiles
 */
public class LargeTypeDb {
    private SQLiteDatabase db;
    private final String TB_NAME = "LargeType";

    public LargeTypeDb() {
        db = DatabaseManager.getInstance().openDatabase();
    }

    /** Inserts all items, each tagged with userID, in one transaction. */
    public void add(List<LargeType> list, int userID) {
        // If an insert throws, endTransaction runs without setTransactionSuccessful, so none of
        // the list's rows are kept.
        db.beginTransaction();
        try {
            for (LargeType item : list) {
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

    public List<LargeType> queryLargeType() {
        // Reads every row whatever its UserID.
        return DbBean.readAll(db.query(TB_NAME, null, null, null, null, null, null), LargeType.class);
    }
}
