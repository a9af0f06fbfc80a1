/*
 * Holds the overtime types in the OvertimeType table. add replaces the whole set in one
 * transaction, while lookups give a type's name by id or every type in picker form.
 */
package jeez.pms.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.bean.ContentValue;
import jeez.pms.bean.OvertimeType;

/**
 * Description:加班类型数据库操作Utiles
 */
public class OvertimeTypeDb {
    private SQLiteDatabase db;
    private final String TB_NAME = "OvertimeType";

    public OvertimeTypeDb() {
        db = DatabaseManager.getInstance().openDatabase();
    }

    /** Replaces the stored types with these, in one transaction. */
    public void add(List<OvertimeType> list) {
        db.beginTransaction();
        try {
            // Because the delete runs inside the transaction, a failure during the inserts rolls
            // it back and keeps the old types.
            db.delete(TB_NAME, null, null);
            for (OvertimeType item : list) {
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

    public String getNameById(int id) {
        // Returns the Name of the row whose ID matches, read through DbBean.stringValue.
        return DbBean.stringValue(db.query(TB_NAME, new String[]{"Name"}, "ID=?",
                new String[]{String.valueOf(id)}, null, null, null));
    }

    /** Overtime types as Text name, Value id. */
    public List<ContentValue> query() {
        List<ContentValue> list = new ArrayList<ContentValue>();
        Cursor c = db.query(TB_NAME, new String[]{"ID", "Name"}, null, null, null, null, null);
        while (c.moveToNext()) {
            ContentValue cv = new ContentValue();
            cv.setValue(c.getInt(0));
            // The Tag gets the id as text, so 5 becomes "5", beside the int in Value.
            cv.setTag(String.valueOf(c.getInt(0)));
            cv.setText(c.getString(1));
            list.add(cv);
        }
        c.close();
        return list;
    }
}
