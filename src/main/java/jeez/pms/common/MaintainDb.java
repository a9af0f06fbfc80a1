/*
 * Saves repair bills locally: add stores a new bill and returns its row id, updateByKid rewrites
 * its text fields and submit flag, deleteById removes it, and close releases the shared database.
 * The row id that add returns is the kid the other methods take.
 */
package jeez.pms.common;

import android.content.Context;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import jeez.pms.bean.MainTain;

/**
 * Description:设备报修单（本机保存）数据库操作Utiles
 */
public class MaintainDb {
    private SQLiteDatabase db;
    private final String TB_NAME = "MainTain";

    public MaintainDb(Context context) {
        db = DatabaseManager.getInstance().openDatabase();
    }

    /** Stores the bill; saveType is kept as given. Returns the local id (Kid), -1 on failure. */
    public long add(MainTain maintain, int saveType) {
        ContentValues values = DbBean.values(maintain);
        // Kid is dropped so SQLite assigns the row id itself; the id that insert returns becomes
        // the bill's kid.
        values.remove("Kid");
        values.put("SaveType", saveType);
        return db.insert(TB_NAME, null, values);
    }

    public boolean updateByKid(int kid, String faultCase, String explain, String scanCode,
                               String reason, String result, String address, boolean isSubmit) {
        ContentValues values = new ContentValues();
        values.put("Failurecontent", faultCase);
        values.put("Description", explain);
        values.put("ScanCode", scanCode);
        values.put("Reason", reason);
        values.put("MaintianContent", result);
        values.put("Address", address);
        // Stored as 1 or 0, since SQLite has no boolean column type.
        values.put("IsSubmit", isSubmit ? 1 : 0);
        // False when no row has that _id.
        return db.update(TB_NAME, values, "_id=?", new String[]{String.valueOf(kid)}) > 0;
    }

    public boolean deleteById(int kid) {
        return db.delete(TB_NAME, "_id=?", new String[]{String.valueOf(kid)}) > 0;
    }

    /** Lets the shared database go (same as DatabaseManager.closeDatabase()). */
    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }
}
