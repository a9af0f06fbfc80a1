/*
 * Stores the handover-inspection base data, problem types and severity levels, per user in two
 * SQLite tables. Both add methods go through replace, which drops the user's old rows and inserts
 * the new ones inside one transaction, so an exception midway leaves the old set in place. The
 * per-user readers filter on UserID and return rows in insert order by _id. GetprobtypebyID is the
 * exception: it looks ids up from a comma list and does not filter by user.
 */
package jeez.pms.common;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.bean.ProblemType;
import jeez.pms.bean.SeverityLevel;

/**
 * Description:承接查验基础数据（问题类型、严重程度）数据库操作Utiles
 */
public class UndertakeBaseDataDb {
    private SQLiteDatabase db;
    private final String TB_PROBLEM = "ProblemType";
    private final String TB_LEVEL = "SeverityLevel";

    public UndertakeBaseDataDb() {
        db = DatabaseManager.getInstance().openDatabase();
    }

    /** Replaces the user's problem types. */
    public void addProblemType(List<ProblemType> list, int userID) {
        replace(TB_PROBLEM, list, userID);
    }

    /** Replaces the user's severity levels. */
    public void addSeverityLevel(List<SeverityLevel> list, int userID) {
        replace(TB_LEVEL, list, userID);
    }

    private void replace(String table, List<?> list, int userID) {
        db.beginTransaction();
        try {
            // The delete runs inside the same transaction as the inserts, so a rollback restores
            // the deleted rows too; an empty list leaves the user with no rows at all.
            db.delete(table, "UserID=?", new String[]{String.valueOf(userID)});
            for (Object item : list) {
                ContentValues values = DbBean.values(item);
                values.put("UserID", userID);
                db.insert(table, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<ProblemType> queryProType(int userID) {
        return DbBean.readAll(db.query(TB_PROBLEM, null, "UserID=?", new String[]{String.valueOf(userID)},
                null, null, "_id asc"), ProblemType.class);
    }

    /** The problem types whose ids are listed as "1,2,3". */
    public List<ProblemType> GetprobtypebyID(String ids) {
        List<String> args = new ArrayList<String>();
        StringBuilder in = new StringBuilder();
        // Each non-blank piece adds one placeholder, e.g. "3, ,5" splits to "3", " ", "5"; the
        // blank is skipped, giving "ID in (?,?)" with args {"3","5"}.
        for (String id : ids.split(",")) {
            if (id.trim().length() > 0) {
                in.append(in.length() == 0 ? "?" : ",?");
                args.add(id.trim());
            }
        }
        // An empty or all-blank string returns an empty list without touching the database.
        if (args.isEmpty()) {
            return new ArrayList<ProblemType>();
        }
        // Grouping by ID keeps one row per id when rows of several users share the same type id.
        return DbBean.readAll(db.query(TB_PROBLEM, null, "ID in (" + in + ")", args.toArray(new String[0]),
                "ID", null, "_id asc"), ProblemType.class);
    }

    public boolean hasSeverityLevel(int userID) {
        // The count(1) result is read as one int; a single row for the user is enough for true.
        return DbBean.intValue(db.rawQuery("select count(1) from " + TB_LEVEL + " where UserID=?",
                new String[]{String.valueOf(userID)})) > 0;
    }

    public List<SeverityLevel> querySeverityLevel(int userID) {
        return DbBean.readAll(db.query(TB_LEVEL, null, "UserID=?", new String[]{String.valueOf(userID)},
                null, null, "_id asc"), SeverityLevel.class);
    }

    /** The user's level of that name, or null. */
    public SeverityLevel querySeverityLevel(int userID, String name) {
        return DbBean.first(db.query(TB_LEVEL, null, "UserID=? and Name=?",
                new String[]{String.valueOf(userID), name}, null, null, null), SeverityLevel.class);
    }

    /** The name of the user's level with that id, or "". */
    public String getSeverityLevelByID(int id, int userID) {
        // Both id and userID must match, so another user's level with the same id is not found.
        return DbBean.stringValue(db.query(TB_LEVEL, new String[]{"Name"}, "ID=? and UserID=?",
                new String[]{String.valueOf(id), String.valueOf(userID)}, null, null, null));
    }
}
