/*
 * Stores overtime applications in the OvertimeApply table, each tagged with the user who saved it.
 * The row id from the insert, or -1, goes back to the caller. close lets the shared database go.
 */
package jeez.pms.common;

import android.content.Context;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import jeez.pms.bean.OvertimeApply;

/**
 * Description:加班申请（本机保存）数据库操作Utiles
 */
public class OvertimeApplyDb {
    private SQLiteDatabase db;
    private final String TB_NAME = "OvertimeApply";

    public OvertimeApplyDb(Context context) {
        db = DatabaseManager.getInstance().openDatabase();
    }

    public long add(OvertimeApply apply, int userID) {
        ContentValues values = DbBean.values(apply);
        // Put after the bean's values, so it replaces any UserID the bean already carried.
        values.put("UserID", userID);
        return db.insert(TB_NAME, null, values);
    }

    /** Lets the shared database go (same as DatabaseManager.closeDatabase()). */
    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }
}
