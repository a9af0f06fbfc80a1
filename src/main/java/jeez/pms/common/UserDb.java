/*
 * Mirrors the system user list in the "User" table: add bulk-inserts in one transaction, deleteAll
 * empties the table, and both readers return users ordered by PinYin.
 */
package jeez.pms.common;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

import jeez.pms.bean.User;

/**
 * Description:系统用户数据库操作Utiles
 */
public class UserDb {
    private SQLiteDatabase db;
    private final String TB_NAME = "User";

    public UserDb() {
        db = DatabaseManager.getInstance().openDatabase();
    }

    /** Inserts all items in one transaction. */
    public void add(List<User> list) {
        db.beginTransaction();
        try {
            for (User item : list) {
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

    public int getMaxId() {
        // The cast makes the maximum numeric, so "10" ranks above "9" even when ID is held as
        // text.
        return DbBean.intValue(db.rawQuery("select Max(cast(ID as integer)) from " + TB_NAME, null));
    }

    public List<User> query() {
        return DbBean.readAll(db.query(TB_NAME, null, null, null, null, null, "PinYin asc"), User.class);
    }

    /** The users whose ID is in key, a workflow's user list (ids separated by ',' or ';'). */
    public List<User> GetempbyUserID(String key) {
        // Splits on commas or semicolons with any spaces around them, e.g. " 3; 5 ,7 " gives
        // {"3","5","7"}, then binds one ? per id.
        String[] ids = key.trim().split("\\s*[,;]\\s*");
        return DbBean.readAll(db.query(TB_NAME, null, "ID in (" + TextUtils.join(",", Collections.nCopies(ids.length, "?")) + ")",
                ids, null, null, "PinYin asc"), User.class);
    }
}
