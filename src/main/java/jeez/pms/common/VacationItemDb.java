/*
 * Holds two leave-related tables: ForlounghItem for the kinds of leave, and VacationItem for the
 * detail lines of a leave application, keyed by VacationApplyID. The leave kinds are filled in
 * bulk and read as ContentValue entries or one name by id. The detail lines are written, deleted
 * and read one application at a time.
 */
package jeez.pms.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.bean.ContentValue;
import jeez.pms.bean.ForlounghItem;
import jeez.pms.bean.VacationItem;

/**
 * Description:休假项目及休假明细数据库操作Utiles
 */
public class VacationItemDb {
    private SQLiteDatabase db;
    private final String TB_NAME = "ForlounghItem";

    public VacationItemDb() {
        db = DatabaseManager.getInstance().openDatabase();
    }

    private final String TB_ITEM = "VacationItem";

    /** Inserts the furlough items (休假项目) in one transaction. */
    public void addfl(List<ForlounghItem> list) {
        db.beginTransaction();
        try {
            for (ForlounghItem item : list) {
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

    /** Furlough items as Text name, Value id. */
    public List<ContentValue> queryfl() {
        List<ContentValue> list = new ArrayList<ContentValue>();
        // Columns are read by position, so the projection order ID, Name must stay in step with
        // getInt(0) and getString(1).
        Cursor c = db.query(TB_NAME, new String[]{"ID", "Name"}, null, null, null, null, null);
        while (c.moveToNext()) {
            ContentValue cv = new ContentValue();
            cv.setValue(c.getInt(0));
            // Tag holds the same id as text, e.g. ID 4 gives Value 4 and Tag "4".
            cv.setTag(String.valueOf(c.getInt(0)));
            cv.setText(c.getString(1));
            list.add(cv);
        }
        c.close();
        return list;
    }

    public String getNameById(int id) {
        return DbBean.stringValue(db.query(TB_NAME, new String[]{"Name"}, "ID=?",
                new String[]{String.valueOf(id)}, null, null, null));
    }

    /** Stores the detail lines of one leave application. */
    public void add(int vacationApplyID, List<VacationItem> items) {
        // Every line is stamped with the given application id; put replaces any VacationApplyID
        // the bean's values already held.
        db.beginTransaction();
        try {
            for (VacationItem item : items) {
                ContentValues values = DbBean.values(item);
                values.put("VacationApplyID", vacationApplyID);
                db.insert(TB_ITEM, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void delete(int vacationApplyID) {
        // Removes all lines of one application at once, leaving other applications untouched.
        db.delete(TB_ITEM, "VacationApplyID=?", new String[]{String.valueOf(vacationApplyID)});
    }

    public List<VacationItem> query(int vacationApplyID) {
        // Lines come back in insert order by _id.
        return DbBean.readAll(db.query(TB_ITEM, null, "VacationApplyID=?",
                new String[]{String.valueOf(vacationApplyID)}, null, null, "_id asc"), VacationItem.class);
    }
}
