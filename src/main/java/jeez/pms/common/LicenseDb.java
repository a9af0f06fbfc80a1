/*
 * Writes a downloaded list of licence records into the local License table in one transaction,
 * each row tagged with the given user id, and can clear the table.
 */
package jeez.pms.common;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import jeez.pms.bean.License;

/**
 * Description:证照数据库操作Utiles
 */
public class LicenseDb {
    private SQLiteDatabase db;
    private final String TB_NAME = "License";

    public LicenseDb() {
        db = DatabaseManager.getInstance().openDatabase();
    }

    /** Inserts all items, each tagged with userID, in one transaction. */
    public void add(List<License> list, int userID) {
        db.beginTransaction();
        try {
            for (License item : list) {
                ContentValues values = DbBean.values(item);
                values.put("UserID", userID);
                // db.insert returns -1 for a failed row rather than throwing, so that row is left
                // out while the others still commit.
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
