/*
 * Writes the counted quantity of one warehouse stocktake line back to the WHCheck table, matched
 * by its ID.
 */
package jeez.pms.common;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Description:仓库盘点数据库操作Utiles
 */
public class WHCheckDb {
    private SQLiteDatabase db;
    private final String TB_NAME = "WHCheck";

    public WHCheckDb() {
        db = DatabaseManager.getInstance().openDatabase();
    }

    /** Sets the counted quantity of one check line. */
    public void update(int id, float actualQty) {
        ContentValues values = new ContentValues();
        values.put("ActualQty", actualQty);
        // An ID with no row makes the update change nothing, and no result is returned.
        db.update(TB_NAME, values, "ID=?", new String[]{String.valueOf(id)});
    }
}
