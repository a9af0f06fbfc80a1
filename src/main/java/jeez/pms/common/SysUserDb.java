/*
 * Caches the internal recipient tree in the SysUser table. insert replaces the whole table in one
 * transaction, query returns the rows in _id order (the order they were inserted), and close
 * releases the database DatabaseManager shares.
 */
package jeez.pms.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import jeez.pms.bean.SysUser;

/**
 * Description:内部收件人（系统用户树）数据库操作Utiles
 */
public class SysUserDb {
    private SQLiteDatabase db;
    private final String TB_NAME = "SysUser";

    public SysUserDb(Context context) {
        db = DatabaseManager.getInstance().openDatabase();
    }

    /** Replaces the stored users with the list. */
    public void insert(List<SysUser> list) {
        db.beginTransaction();
        try {
            // The delete is inside the transaction, so if anything throws, the old users are kept.
            db.delete(TB_NAME, null, null);
            for (SysUser item : list) {
                db.insert(TB_NAME, null, DbBean.values(item));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<SysUser> query() {
        return DbBean.readAll(db.query(TB_NAME, null, null, null, null, null, "_id asc"), SysUser.class);
    }

    /** Lets the shared database go (same as DatabaseManager.closeDatabase()). */
    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }
}
