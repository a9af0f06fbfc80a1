/*
 * Caches the review mode list in the ReviewMode table. add inserts a list in one transaction,
 * which rolls back entirely if anything in the loop throws, and deleteAll empties the table.
 */
package jeez.pms.common;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import jeez.pms.bean.ReviewMode;

/**
 * Description:回访方式数据库操作Utiles
 */
public class ReviewModeDb {
    private SQLiteDatabase db;
    private final String TB_NAME = "ReviewMode";

    public ReviewModeDb() {
        db = DatabaseManager.getInstance().openDatabase();
    }

    /** Inserts all items in one transaction. */
    public void add(List<ReviewMode> list) {
        db.beginTransaction();
        try {
            for (ReviewMode item : list) {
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
