package jeez.pms.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import jeez.pms.bean.BaseItem;
import jeez.pms.bean.ContentValue;

/**
 * Description:单据附件类型数据库操作Utiles
 */
public class AffixDb {
    private SQLiteDatabase db;
    private final String TB_NAME = "AffixType";

    public AffixDb() {
        db = DatabaseManager.getInstance().openDatabase();
    }

    /** Inserts all items in one transaction. */
    public void insertType(List<BaseItem> list) {
        db.beginTransaction();
        try {
            for (BaseItem item : list) {
                db.insert(TB_NAME, null, DbBean.values(item));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteType() {
        db.delete(TB_NAME, null, null);
    }

    /**
     * The largest stored ids: Tag holds that of the business types (Type 0), Value that of the
     * bill types (Type 1). Null when no type is stored.
     */
    public ContentValue getMaxType() {
        Cursor c = db.rawQuery("select Max(case when Type=0 then cast(ID as integer) end),"
                + " Max(case when Type=1 then cast(ID as integer) end), count(1) from " + TB_NAME, null);
        ContentValue cv = null;
        if (c.moveToFirst() && c.getInt(2) > 0) {
            cv = new ContentValue();
            cv.setTag(String.valueOf(c.getInt(0)));
            cv.setValue(c.getInt(1));
        }
        c.close();
        return cv;
    }

    public List<BaseItem> getType() {
        return DbBean.readAll(db.query(TB_NAME, null, null, null, null, null, null), BaseItem.class);
    }
}
