/*
 * Caches the customer list per user in the shared app database. Rows are tagged with the id of the
 * user who downloaded them, and reads return only that user's rows. The connection comes from
 * DatabaseManager in the constructor and is shared with the other database classes.
 */
package jeez.pms.common;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import jeez.pms.bean.CustomerInfo;

/**
 * Description:客户数据库操作Utiles
 */
public class CustomerDb {
    private SQLiteDatabase db;
    private final String TB_NAME = "Customer";

    public CustomerDb() {
        db = DatabaseManager.getInstance().openDatabase();
    }

    /** Inserts all items, each tagged with userID, in one transaction. */
    public void add(List<CustomerInfo> list, int userID) {
        db.beginTransaction();
        try {
            for (CustomerInfo item : list) {
                ContentValues values = DbBean.values(item);
                // This put comes after DbBean.values, so it replaces any value the bean supplied
                // under the key "UserID".
                values.put("UserID", userID);
                db.insert(TB_NAME, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            // Without a successful mark, ending the transaction rolls back every row inserted by
            // this call.
            db.endTransaction();
        }
    }

    public void deleteAll() {
        db.delete(TB_NAME, null, null);
    }

    /** The customers downloaded for this user. */
    public List<CustomerInfo> getCustomerforAddressbook(int userID) {
        // DbBean.readAll matches columns to CustomerInfo fields by name, ignoring case, and closes
        // the cursor. A userID with no rows gives an empty list.
        return DbBean.readAll(db.query(TB_NAME, null, "UserID=?", new String[]{String.valueOf(userID)},
                null, null, null), CustomerInfo.class);
    }
}
