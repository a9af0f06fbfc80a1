/*
 * Saves field-work records to the OutWork table, one list per call in one transaction. The
 * database handle comes from DatabaseManager when the object is built.
 */
package jeez.pms.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import jeez.pms.bean.OutWork;

/**
 * Description:外勤（本机保存）数据库操作Utiles
 */
public class OutWorkDb {
    private SQLiteDatabase db;
    private final String TB_NAME = "OutWork";

    public OutWorkDb(Context context) {
        db = DatabaseManager.getInstance().openDatabase();
    }

    public void insert(List<OutWork> list) {
        // If building a row throws, the whole list is rolled back.
        db.beginTransaction();
        try {
            for (OutWork item : list) {
                db.insert(TB_NAME, null, DbBean.values(item));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
