/*
 * Keeps a local table of item types, each row tagged with a kind number so one table holds several
 * lists; rows are added one at a time, looked up by name or by kind, and all cleared together.
 */
package jeez.pms.common;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import jeez.pms.bean.Type;

/**
 * Description:故障类型等分类数据库操作Utiles
 */
public class ItemTypeDb {
    private SQLiteDatabase db;
    private final String TB_NAME = "ItemType";

    public ItemTypeDb() {
        db = DatabaseManager.getInstance().openDatabase();
    }

    /** Stores one type under kind (2: failure type). */
    public void add(Type type, int kind) {
        ContentValues values = DbBean.values(type);
        values.put("Kind", kind);
        db.insert(TB_NAME, null, values);
    }

    public boolean exists(String name) {
        // Counts matches by name over every kind, so a name stored under another kind also counts
        // as existing.
        return DbBean.intValue(db.rawQuery("select count(1) from " + TB_NAME + " where Name=?",
                new String[]{name})) > 0;
    }

    public List<Type> getItemType(int kind) {
        return DbBean.readAll(db.query(TB_NAME, null, "Kind=?", new String[]{String.valueOf(kind)},
                null, null, null), Type.class);
    }

    public void deleteAll() {
        db.delete(TB_NAME, null, null);
    }
}
