/*
 * Removes the locally kept TravelApply rows whose TravelApplyID matches; an id with no row changes
 * nothing. close releases the database the constructor opened through DatabaseManager.
 */
package jeez.pms.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Description:出差申请（本机保存）数据库操作Utiles
 */
public class TravelApplyDb {
    private SQLiteDatabase db;
    private final String TB_NAME = "TravelApply";

    public TravelApplyDb(Context context) {
        db = DatabaseManager.getInstance().openDatabase();
    }

    public void delete(int travelApplyID) {
        db.delete(TB_NAME, "TravelApplyID=?", new String[]{String.valueOf(travelApplyID)});
    }

    /** Lets the shared database go (same as DatabaseManager.closeDatabase()). */
    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }
}
