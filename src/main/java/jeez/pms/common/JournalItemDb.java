package jeez.pms.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Description:工作日志明细（本机保存）数据库操作Utiles
 */
public class JournalItemDb {
    private SQLiteDatabase db;
    private final String TB_NAME = "JournalItem";

    public JournalItemDb(Context context) {
        db = DatabaseManager.getInstance().openDatabase();
    }

    /** Deletes the items of the journal with this local id. */
    public void delete(String journalID) {
        db.delete(TB_NAME, "JournalID=?", new String[]{journalID});
    }

    /** Lets the shared database go (same as DatabaseManager.closeDatabase()). */
    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }
}
