/*
 * Stores the organization list for the pickers in the Organize table. Pages are inserted in one
 * transaction each, and delete empties the table. The highest stored ID comes from getMaxId.
 * GetOrgs gives every row in picker form, and the other lookups return a name or number for a
 * given number or ID.
 */
package jeez.pms.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.bean.ContentValue;
import jeez.pms.bean.Organize;

/**
 * Description:机构数据库操作Utiles
 */
public class OrganizeDb {
    /**
     * Taken from DatabaseManager in the constructor and shared by every method.
     */
    private SQLiteDatabase db;
    private final String TB_NAME = "Organize";

    public OrganizeDb() {
        db = DatabaseManager.getInstance().openDatabase();
    }

    /** Inserts all items in one transaction. */
    public void insertByPage(List<Organize> list) {
        // An exception in the loop skips setTransactionSuccessful, so the page is rolled back as a
        // whole.
        db.beginTransaction();
        try {
            for (Organize item : list) {
                db.insert(TB_NAME, null, DbBean.values(item));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void delete() {
        db.delete(TB_NAME, null, null);
    }

    public int getMaxId() {
        // Reads the single value of the Max(ID) row through DbBean.intValue.
        return DbBean.intValue(db.rawQuery("select Max(ID) from " + TB_NAME, null));
    }

    /** Organizations as Text name, Value id, Tag number. */
    public List<ContentValue> GetOrgs() {
        List<ContentValue> list = new ArrayList<ContentValue>();
        // No order is given, so the list follows the table's scan order.
        Cursor c = db.query(TB_NAME, new String[]{"Number", "Name", "ID"}, null, null, null, null, null);
        while (c.moveToNext()) {
            ContentValue cv = new ContentValue();
            // The columns are read by position as asked above: 0 Number goes to Tag, 1 Name to
            // Text, 2 ID to Value.
            cv.setTag(c.getString(0));
            cv.setText(c.getString(1));
            cv.setValue(c.getInt(2));
            list.add(cv);
        }
        c.close();
        return list;
    }

    /** The name of the organization with this number, or "". */
    public String getname(String number) {
        // If several rows share a number, the first row the cursor gives is used.
        return DbBean.stringValue(db.query(TB_NAME, new String[]{"Name"}, "Number=?", new String[]{number},
                null, null, null));
    }

    public String queryname(int id) {
        return DbBean.stringValue(db.query(TB_NAME, new String[]{"Name"}, "ID=?",
                new String[]{String.valueOf(id)}, null, null, null));
    }

    public String querynumber(int id) {
        return DbBean.stringValue(db.query(TB_NAME, new String[]{"Number"}, "ID=?",
                new String[]{String.valueOf(id)}, null, null, null));
    }
}
