/*
 * Caches the measuring units as ContentValue items in the MeasureUnit table, each row tagged with
 * the user id passed in; add writes a list in one transaction and deleteAll clears the table.
 */
package jeez.pms.common;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import jeez.pms.bean.ContentValue;

/**
 * Description:计量单位数据库操作Utiles
 */
public class MeasureUnitDb {
    private SQLiteDatabase db;
    private final String TB_NAME = "MeasureUnit";

    public MeasureUnitDb() {
        db = DatabaseManager.getInstance().openDatabase();
    }

    /** Inserts all items, each tagged with userID, in one transaction. */
    public void add(List<ContentValue> list, int userID) {
        // One transaction for the whole list means an exception drops every row of it, and it is
        // faster than one commit per row.
        db.beginTransaction();
        try {
            for (ContentValue item : list) {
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
}
