/*
 * Keeps the locally stored vehicles. add inserts a list, tagging each row with the user id;
 * deleteAll empties the CarLicense table; getMinId reads the smallest stored ID. The handle comes
 * from the shared DatabaseManager.
 */
package jeez.pms.common;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import jeez.pms.bean.CarLicense;

/**
 * Description:车辆数据库操作Utiles
 */
public class CarLicenseDb {
    private SQLiteDatabase db;
    private final String TB_NAME = "CarLicense";

    public CarLicenseDb() {
        db = DatabaseManager.getInstance().openDatabase();
    }

    /** Inserts all items, each tagged with userID, in one transaction. */
    public void add(List<CarLicense> list, int userID) {
        // One transaction for the whole list: an exception inside the loop rolls back the rows
        // already inserted, because the commit only happens once setTransactionSuccessful is
        // reached.
        db.beginTransaction();
        try {
            for (CarLicense item : list) {
                ContentValues values = DbBean.values(item);
                // Overrides any UserID the bean mapping supplied.
                values.put("UserID", userID);
                db.insert(TB_NAME, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteAll() {
        db.delete(TB_NAME, null, null);
    }

    /** The smallest stored ID, 0 when there is none. */
    public int getMinId() {
        return DbBean.intValue(db.rawQuery("select Min(ID) from " + TB_NAME, null));
    }
}
