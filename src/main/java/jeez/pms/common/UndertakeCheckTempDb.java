/*
 * Keeps one draft copy of a handover-inspection bill per user and MsgID in the UndertakeCheckTemp
 * table, as serialized XML with the opinion folded in. addTempData overwrites the draft, and
 * queryUndertakeCheck prefers it over the bill the caller passes.
 */
package jeez.pms.common;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import jeez.pms.bean.UndertakeCheck;

/**
 * Description:承接查验暂存（未完成的填写）数据库操作Utiles
 */
public class UndertakeCheckTempDb {
    private SQLiteDatabase db;
    private final String TB_NAME = "UndertakeCheckTemp";

    public UndertakeCheckTempDb() {
        db = DatabaseManager.getInstance().openDatabase();
    }

    /** Keeps the half-filled bill (one copy per user and MsgID). */
    public boolean addTempData(String userID, String msgID, UndertakeCheck check, String opinion) {
        // The opinion is written into the bean before serializing, so it travels inside CheckXml
        // rather than in a column of its own.
        DbBean.set(check, "Opinion", opinion);
        ContentValues values = new ContentValues();
        values.put("UserID", userID);
        values.put("MsgID", msgID);
        values.put("CheckXml", XmlHelper.serialize(check));
        // Deleting the old row first is what keeps a single copy per user and MsgID.
        db.delete(TB_NAME, "UserID=? and MsgID=?", new String[]{userID, msgID});
        return db.insert(TB_NAME, null, values) != -1;
    }

    /** The kept copy of the bill, or check when none is kept. */
    public UndertakeCheck queryUndertakeCheck(String userID, String msgID, UndertakeCheck check) {
        String xml = DbBean.stringValue(db.query(TB_NAME, new String[]{"CheckXml"}, "UserID=? and MsgID=?",
                new String[]{userID, msgID}, null, null, null));
        if (TextUtils.isEmpty(xml)) {
            return check;
        }
        // A kept copy that fails to parse is treated like no copy, and the caller's bill is
        // returned.
        try {
            return XmlHelper.read(xml, UndertakeCheck.class);
        } catch (Exception e) {
            e.printStackTrace();
            return check;
        }
    }
}
