/*
 * Saves a TiaoXiu record in the TiaoXiu table on this device; insertTiaoXiu returns the new row
 * id, or -1 when SQLite rejects the insert.
 */
package jeez.pms.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import jeez.pms.bean.TiaoXiu;

/**
 * Description:调休申请（本机保存）数据库操作Utiles
 */
public class TiaoXiuDb {
    private SQLiteDatabase db;
    private final String TB_NAME = "TiaoXiu";

    public TiaoXiuDb(Context context) {
        db = DatabaseManager.getInstance().openDatabase();
    }

    public long insertTiaoXiu(TiaoXiu tiaoXiu) {
        return db.insert(TB_NAME, null, DbBean.values(tiaoXiu));
    }
}
