package jeez.pms.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.bean.ContentValue;
import jeez.pms.bean.WorkCase;

/**
 * Description:考勤检查项目数据库操作Utiles
 */
public class WorkCheckDb {
    private SQLiteDatabase db;
    private final String TB_NAME = "WorkCase";

    public WorkCheckDb() {
        db = DatabaseManager.getInstance().openDatabase();
    }

    /** Inserts all items in one transaction. */
    public void insertWorkCase(List<WorkCase> list) {
        db.beginTransaction();
        try {
            for (WorkCase item : list) {
                db.insert(TB_NAME, null, DbBean.values(item));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteWorkCase() {
        db.delete(TB_NAME, null, null);
    }

    /**
     * Work cases as Text and Tag the name (the screen copies the Tag into its case text), Value id
     * (typeID is not kept by WorkCase, so all are returned).
     */
    public List<ContentValue> getCheckCase(int typeID) {
        List<ContentValue> list = new ArrayList<ContentValue>();
        Cursor c = db.query(TB_NAME, new String[]{"ID", "Name"}, null, null, null, null, null);
        while (c.moveToNext()) {
            ContentValue cv = new ContentValue();
            cv.setValue(c.getInt(0));
            cv.setTag(c.getString(1));
            cv.setText(c.getString(1));
            list.add(cv);
        }
        c.close();
        return list;
    }

    /** Deletes a check saved on this device, by its local id. */
    public boolean delete(String id) {
        return db.delete("CheckWork", "_id=?", new String[]{id}) > 0;
    }
}
