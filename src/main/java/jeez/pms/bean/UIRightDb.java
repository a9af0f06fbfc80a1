/*
 * Stores and reads per-user UI right IDs in the SQLite table UIRight, through the database handle
 * that DatabaseManager opens in the constructor. insert writes one row per item, tagged with the
 * user ID given at construction. query reads back that user's IDs and rebuilds UIRightItem objects
 * through reflection. deleteAll clears the rows of every user. Each instance is bound to a single
 * user ID for both writing and reading.
 */
package jeez.pms.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.common.DatabaseManager;

/**
 * UI rights of a user (table UIRight): one row per right ID, like UserRightDb for entity rights.
 */
public class UIRightDb {
    private final String TABLENAME = "UIRight";
    private SQLiteDatabase mDatabase;
    private String UserID = "";

    public UIRightDb(String userid) {
        mDatabase = DatabaseManager.getInstance().openDatabase();
        UserID = userid;
    }

    public void insert(List<UIRightItem> items) {
        // A null list writes nothing, while an empty list opens and commits a transaction that
        // holds no rows.
        if (items == null) {
            return;
        }
        // The whole list goes through one transaction, so if any call throws, endTransaction runs
        // without setTransactionSuccessful and the rows added so far are rolled back.
        mDatabase.beginTransaction();
        try {
            for (UIRightItem item : items) {
                ContentValues values = new ContentValues();
                values.put("ID", item.getID());
                values.put("UserID", UserID);
                mDatabase.insert(TABLENAME, null, values);
            }
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
    }

    /** This user's UI rights. */
    public List<UIRightItem> query() {
        List<UIRightItem> list = new ArrayList<UIRightItem>();
        Cursor c = mDatabase.query(TABLENAME, new String[]{"ID"}, "UserID=?",
                new String[]{UserID}, null, null, null);
        // No ORDER BY is passed, so the rows come back in whatever order SQLite returns them.
        while (c.moveToNext()) {
            list.add(item(c.getInt(0)));
        }
        c.close();
        return list;
    }

    /** UIRightItem has no setter; its ID is filled as XmlHelper fills it. */
    private static UIRightItem item(int id) {
        UIRightItem item = new UIRightItem();
        try {
            java.lang.reflect.Field f = UIRightItem.class.getDeclaredField("ID");
            f.setAccessible(true);
            f.setInt(item, id);
        } catch (ReflectiveOperationException e) {
            // If the ID field cannot be found or set, no item with ID 0 is returned; the failure
            // surfaces as an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
        return item;
    }

    /** Removes the rights of all users. */
    public boolean deleteAll() {
        // Returns true only when at least one row was deleted, so calling it on an already empty
        // table returns false.
        return mDatabase.delete(TABLENAME, null, null) > 0;
    }
}
