/*
 * Keeps the project code list in the ProCode table. add stores a downloaded list, delete empties
 * the table, and getcodeByname looks up the code for a program name.
 */
package jeez.pms.common;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import jeez.pms.bean.ProgramCode;

/**
 * Description:项目编码数据库操作Utiles
 */
public class ProCodeDb {
    private SQLiteDatabase db;
    private final String TB_NAME = "ProCode";

    public ProCodeDb() {
        db = DatabaseManager.getInstance().openDatabase();
    }

    /** Inserts all items in one transaction. */
    public void add(List<ProgramCode> list) {
        // If anything in the loop throws, endTransaction runs without setTransactionSuccessful,
        // and every row of the batch is rolled back.
        db.beginTransaction();
        try {
            for (ProgramCode item : list) {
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

    /** The code of the program with this name, or "". */
    public String getcodeByname(String name) {
        return DbBean.stringValue(db.query(TB_NAME, new String[]{"Programcode"}, "Programname=?",
                new String[]{name}, null, null, null));
    }
}
