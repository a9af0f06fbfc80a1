/*
 * Reads and writes the local Accessories table, grouping attachment rows by an AccessoryID. add
 * writes a list under one id, querybyid reads that group back sorted by _id, and deletebyid drops
 * it. The handle comes from the shared DatabaseManager when the object is built, and close
 * releases it.
 */
package jeez.pms.common;

import android.content.Context;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import jeez.pms.bean.Accessory;

/**
 * Description:单据附件（按附件ID）数据库操作Utiles
 */
public class AccessoriesDb {
    private SQLiteDatabase db;
    private final String TB_NAME = "Accessories";

    public AccessoriesDb(Context context) {
        db = DatabaseManager.getInstance().openDatabase();
    }

    public void add(List<Accessory> list, int accessoryID) {
        // The whole list is one transaction, and endTransaction in the finally commits only if
        // setTransactionSuccessful was reached. An exception thrown inside the loop therefore
        // rolls back every row already inserted.
        db.beginTransaction();
        try {
            for (Accessory item : list) {
                ContentValues values = DbBean.values(item);
                // Put after the bean's values, so it replaces any AccessoryID the bean mapping
                // supplied.
                values.put("AccessoryID", accessoryID);
                db.insert(TB_NAME, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deletebyid(int accessoryID) {
        db.delete(TB_NAME, "AccessoryID=?", new String[]{String.valueOf(accessoryID)});
    }

    public List<Accessory> querybyid(int accessoryID) {
        return DbBean.readAll(db.query(TB_NAME, null, "AccessoryID=?",
                new String[]{String.valueOf(accessoryID)}, null, null, "_id asc"), Accessory.class);
    }

    /** Lets the shared database go (same as DatabaseManager.closeDatabase()). */
    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }
}
