/*
 * Keeps this device's MobileID in the Guid table. add appends a row without removing earlier ones,
 * and getMobileId reads the row with the lowest _id, so it keeps returning the id stored first.
 */
package jeez.pms.common;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Description:本机标识（MobileID）数据库操作Utiles
 */
public class GuidDb {
    private SQLiteDatabase db;
    private final String TB_NAME = "Guid";

    public GuidDb() {
        db = DatabaseManager.getInstance().openDatabase();
    }

    /** The id stored first, or "" when none is stored yet. */
    public String getMobileId() {
        // Ordering by _id ascending with limit "1" picks the row stored first.
        return DbBean.stringValue(db.query(TB_NAME, new String[]{"MobileID"}, null, null,
                null, null, "_id asc", "1"));
    }

    public void add(String mobileId) {
        ContentValues values = new ContentValues();
        values.put("MobileID", mobileId);
        db.insert(TB_NAME, null, values);
    }
}
