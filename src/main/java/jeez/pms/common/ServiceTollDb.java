/*
 * Caches the service charge list in the ServiceToll table. add inserts a list in one transaction,
 * which rolls back entirely if anything in the loop throws, and deleteAll empties the table.
 */
package jeez.pms.common;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import jeez.pms.bean.ServiceToll;

/**
 * Description:服务收费标准数据库操作Utiles
 */
public class ServiceTollDb {
    private SQLiteDatabase db;
    private final String TB_NAME = "ServiceToll";

    public ServiceTollDb() {
        db = DatabaseManager.getInstance().openDatabase();
    }

    /** Inserts all items in one transaction. */
    public void add(List<ServiceToll> list) {
        db.beginTransaction();
        try {
            for (ServiceToll item : list) {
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
