/*
 * Caches the material list locally: a list is inserted in one transaction, the table can be
 * cleared, and materials are looked up by number or by the highest material id.
 */
package jeez.pms.common;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import jeez.pms.bean.Material;

/**
 * Description:物料数据库操作Utiles
 */
public class MaterialDb {
    private SQLiteDatabase db;
    private final String TB_NAME = "Material";

    public MaterialDb() {
        db = DatabaseManager.getInstance().openDatabase();
    }

    /** Inserts all items in one transaction. */
    public void insert(List<Material> list) {
        db.beginTransaction();
        try {
            for (Material item : list) {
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

    public int getMaxId() {
        // MaterialID is cast to integer so that 10 ranks above 9; compared as text, 9 would win.
        return DbBean.intValue(db.rawQuery("select Max(cast(MaterialID as integer)) from " + TB_NAME, null));
    }

    /** The stored material with this number (code), or null. */
    public Material getMaterialByNumber(String number) {
        // The limit of 1 keeps only the first match when numbers repeat.
        return DbBean.first(db.query(TB_NAME, null, "Number=?", new String[]{number}, null, null, null, "1"),
                Material.class);
    }
}
