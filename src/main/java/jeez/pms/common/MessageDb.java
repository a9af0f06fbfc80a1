/*
 * Keeps messages locally, grouped by a Flag text such as draft: add inserts a list under one flag
 * in a transaction, modify rewrites one row and may move it to another flag, delete removes one,
 * and query lists one flag's rows newest first.
 */
package jeez.pms.common;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import jeez.pms.bean.Message;

/**
 * Description:短信（草稿等）数据库操作Utiles
 */
public class MessageDb {
    private SQLiteDatabase db;
    private final String TB_NAME = "Message";

    public MessageDb() {
        db = DatabaseManager.getInstance().openDatabase();
    }

    /** Stores the messages under flag (e.g. "draft", "messages"). */
    public void add(List<Message> list, String flag) {
        db.beginTransaction();
        try {
            for (Message item : list) {
                ContentValues values = DbBean.values(item);
                values.put("Flag", flag);
                db.insert(TB_NAME, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public boolean modify(int id, Message message, String flag) {
        // Every field the bean yields is written, not only the changed ones; false means no row
        // had that _id.
        ContentValues values = DbBean.values(message);
        values.put("Flag", flag);
        return db.update(TB_NAME, values, "_id=?", new String[]{String.valueOf(id)}) > 0;
    }

    public boolean delete(int id) {
        return db.delete(TB_NAME, "_id=?", new String[]{String.valueOf(id)}) > 0;
    }

    /** The messages stored under flag, newest first, with their local _id. */
    public List<Message> query(String flag) {
        // Newest first rests on _id growing with each insert.
        return DbBean.readAll(db.query(TB_NAME, null, "Flag=?", new String[]{flag}, null, null, "_id desc"),
                Message.class);
    }
}
