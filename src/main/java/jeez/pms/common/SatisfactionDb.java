/*
 * Caches the satisfaction list in the Satisfaction table. add inserts a list in one transaction,
 * which rolls back entirely if anything in the loop throws, and deleteAll empties the table.
 */
package jeez.pms.common;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import jeez.pms.bean.Satisfaction;

/**
 * Description:满意度数据库操作Utiles
 */
public class SatisfactionDb {
    private SQLiteDatabase db;
    private final String TB_NAME = "Satisfaction";

    public SatisfactionDb() {
        db = DatabaseManager.getInstance().openDatabase();
    }

    /** Inserts all items in one transaction. */
    public void add(List<Satisfaction> list) {
        db.beginTransaction();
        try {
            for (Satisfaction item : list) {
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
}
