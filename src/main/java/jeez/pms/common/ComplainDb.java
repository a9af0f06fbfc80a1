/*
 * Keeps the complaint type list in the shared app database and returns it as choice items; it also
 * deletes a complaint saved on this device. Every instance takes the one DatabaseManager
 * connection in its constructor.
 */
package jeez.pms.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.bean.ComplainType;
import jeez.pms.bean.ContentValue;

/**
 * Description:投诉类别数据库操作Utiles
 */
public class ComplainDb {
    private SQLiteDatabase db;
    private final String TB_NAME = "ComplainType";

    public ComplainDb() {
        db = DatabaseManager.getInstance().openDatabase();
    }

    /** Inserts all items in one transaction. */
    public void insertType(List<ComplainType> list) {
        // If any insert throws, ending without setTransactionSuccessful rolls back the whole
        // batch. SQLiteDatabase.insert returns -1 for a rejected row instead of throwing, so that
        // row alone is skipped.
        db.beginTransaction();
        try {
            for (ComplainType item : list) {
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

    /** Complaint types as Text name, Value id. */
    public List<ContentValue> getType() {
        List<ContentValue> list = new ArrayList<ContentValue>();
        Cursor c = db.query(TB_NAME, new String[]{"ID", "Name"}, null, null, null, null, null);
        while (c.moveToNext()) {
            ContentValue cv = new ContentValue();
            // The same ID goes into Value as a number and into Tag as text, so ID 7 gives Value 7
            // and Tag "7".
            cv.setValue(c.getInt(0));
            cv.setTag(String.valueOf(c.getInt(0)));
            cv.setText(c.getString(1));
            list.add(cv);
        }
        c.close();
        return list;
    }

    /** Deletes a complaint saved on this device, by its local id. */
    public boolean delete(int id) {
        // This works on the Complain table, not on TB_NAME, and returns true only when a row with
        // that _id existed.
        return db.delete("Complain", "_id=?", new String[]{String.valueOf(id)}) > 0;
    }
}
