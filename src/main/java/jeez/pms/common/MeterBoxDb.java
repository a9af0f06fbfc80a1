/*
 * Caches meter boxes in the MeterBox table: insert writes a list in one transaction with the user
 * id on each row, deleteAll clears it and query returns every row.
 */
package jeez.pms.common;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import jeez.pms.bean.MeterBox;

/**
 * Description:表箱数据库操作Utiles
 */
public class MeterBoxDb {
    private SQLiteDatabase db;
    private final String TB_NAME = "MeterBox";

    public MeterBoxDb() {
        db = DatabaseManager.getInstance().openDatabase();
    }

    /** Inserts all items, each tagged with userID, in one transaction. */
    public void insert(List<MeterBox> list, int userID) {
        db.beginTransaction();
        try {
            for (MeterBox item : list) {
                ContentValues values = DbBean.values(item);
                // put after building the values replaces any UserID the bean gave, so each row
                // carries the caller's id.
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

    public List<MeterBox> query() {
        // No filter or order: every user's boxes come back in no set order.
        return DbBean.readAll(db.query(TB_NAME, null, null, null, null, null, null), MeterBox.class);
    }
}
