/*
 * Deletes locally saved work-journal rows by their local _id, through the database handle got from
 * DatabaseManager when the object is built.
 */
package jeez.pms.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Description:工作日志（本机保存）数据库操作Utiles
 */
public class JournalDb {
    private SQLiteDatabase db;
    private final String TB_NAME = "Journal";

    public JournalDb(Context context) {
        db = DatabaseManager.getInstance().openDatabase();
    }

    public void delete(String id) {
        // The id is matched as text against _id; an id with no row deletes nothing.
        db.delete(TB_NAME, "_id=?", new String[]{id});
    }

    /** Lets the shared database go (same as DatabaseManager.closeDatabase()). */
    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }
}
