/*
 * Stores each user's downloaded recheck issues in the RecheckIssue table and serves them to the
 * offline recheck screens. insertIssues takes the issues out of a downloaded page and tags each
 * row with the user id, which every query here filters by. saveRecheck marks an issue as State 1.
 * queryOrg, queryCommunite and queryBuild feed pickers, each narrowed by the id chosen at the
 * level above. queryIssues builds its WHERE clause from the filters that are set, through equal
 * and in, which append the SQL and its bound arguments in step.
 */
package jeez.pms.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import jeez.pms.bean.Issue;
import jeez.pms.bean.RecheckIssue;
import jeez.pms.bean.RecheckIssues;
import jeez.pms.bean.SeverityLevel;
import jeez.pms.bean.SortModel;

/**
 * Description:承接查验复查问题（离线复查）数据库操作Utiles
 * One row per downloaded issue of a user; State 1 marks an issue rechecked offline, to submit.
 */
public class RecheckDB {
    private SQLiteDatabase db;
    private final String TB_NAME = "RecheckIssue";

    public RecheckDB() {
        db = DatabaseManager.getInstance().openDatabase();
    }

    /** Stores the issues of a downloaded page (the RecheckIssue items the page holds). */
    public void insertIssues(RecheckIssues page, int userID) {
        List<RecheckIssue> issues = new ArrayList<RecheckIssue>();
        // Reads every List-typed field declared on RecheckIssues, so the issues are found whatever
        // the field is called. Only elements that are RecheckIssue instances are kept; other
        // elements and null lists are skipped.
        for (Field f : RecheckIssues.class.getDeclaredFields()) {
            if (List.class.isAssignableFrom(f.getType())) {
                Object list;
                try {
                    f.setAccessible(true);
                    list = f.get(page);
                } catch (IllegalAccessException e) {
                    // An unreadable field counts as holding no issues instead of failing the whole
                    // page.
                    list = null;
                }
                if (list != null) {
                    for (Object o : (List<?>) list) {
                        if (o instanceof RecheckIssue) {
                            issues.add((RecheckIssue) o);
                        }
                    }
                }
            }
        }
        db.beginTransaction();
        try {
            for (RecheckIssue issue : issues) {
                ContentValues values = DbBean.values(issue);
                // Put after DbBean.values, so it replaces any UserID the bean contributed; rows of
                // several users share the table.
                values.put("UserID", userID);
                db.insert(TB_NAME, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void delete(String userID) {
        db.delete(TB_NAME, "UserID=?", new String[]{userID});
    }

    public void deleteIssueByID(String userID, String id) {
        db.delete(TB_NAME, "UserID=? and ID=?", new String[]{userID, id});
    }

    public List<RecheckIssue> getRecheckIssue(String userID, int state) {
        return DbBean.readAll(db.query(TB_NAME, null, "UserID=? and State=?",
                new String[]{userID, String.valueOf(state)}, null, null, "_id asc"), RecheckIssue.class);
    }

    /** One issue of the user, as the lists show it; null when it is not kept. */
    public Issue queryIssue(String userID, int id) {
        // ID is also selected as IssueID, so the row offers the issue id under that column name as
        // well for the Issue mapping.
        return DbBean.first(db.rawQuery("select *, ID as IssueID from " + TB_NAME + " where UserID=? and ID=?",
                new String[]{userID, String.valueOf(id)}), Issue.class);
    }

    /** Keeps the recheck of an issue done offline, to submit later (State 1). */
    public boolean saveRecheck(String userID, int id, int reConclusionID, String opinion) {
        ContentValues values = new ContentValues();
        values.put("State", 1);
        values.put("ReConclusionID", reConclusionID);
        values.put("Opinion", opinion);
        // False when this user has no row with this ID, so nothing was marked.
        return db.update(TB_NAME, values, "UserID=? and ID=?", new String[]{userID, String.valueOf(id)}) > 0;
    }

    public List<SeverityLevel> querySeverityLevel(int userID) {
        return DbBean.readAll(db.query("SeverityLevel", null, "UserID=?", new String[]{String.valueOf(userID)},
                null, null, "_id asc"), SeverityLevel.class);
    }

    private List<SortModel> groups(String idColumn, String nameColumn, String where, String[] args) {
        List<SortModel> list = new ArrayList<SortModel>();
        // The distinct query (first argument true) yields each id and name pair once, though many
        // issues share it, sorted by name; column 0 is the id and column 1 the name.
        Cursor c = db.query(true, TB_NAME, new String[]{idColumn, nameColumn}, where, args, null, null,
                nameColumn + " asc", null);
        while (c.moveToNext()) {
            SortModel sm = new SortModel();
            sm.setId(c.getInt(0));
            sm.setName(c.getString(1));
            list.add(sm);
        }
        c.close();
        return list;
    }

    /** The organizations the user's issues are in. */
    public List<SortModel> queryOrg(String userID) {
        return groups("OrgID", "OrgName", "UserID=?", new String[]{userID});
    }

    public List<SortModel> queryCommunite(String userID, String orgID) {
        return groups("CommunityID", "CommunityName", "UserID=? and OrgID=?", new String[]{userID, orgID});
    }

    public List<SortModel> queryBuild(String userID, String communityID) {
        return groups("BuildingID", "BuildingName", "UserID=? and CommunityID=?", new String[]{userID, communityID});
    }

    /**
     * The user's issues matching the filters given (an empty text or a 0 id is no filter; ids of
     * check items and devices as "1,2"); state 0 not rechecked, 1 rechecked, 2 either; orderBy 1
     * newest first.
     */
    public List<Issue> queryIssues(String userID, String checkItemIDs, String number, String buildingID,
                                   String houseID, String deviceIDs, int severityLevelID, int state, int orderBy) {
        // UserID=? always comes first, so args starts with the user id, and each helper appends
        // its placeholders and values in the same order, keeping positions aligned.
        StringBuilder where = new StringBuilder("UserID=?");
        List<String> args = new ArrayList<String>();
        args.add(userID);
        in(where, args, "CheckItemID", checkItemIDs);
        in(where, args, "DeviceID", deviceIDs);
        if (!TextUtils.isEmpty(number)) {
            where.append(" and Number like ?");
            // The number matches as a substring: "12" finds "A-120" and "12B".
            args.add("%" + number + "%");
        }
        equal(where, args, "BuildingID", buildingID);
        equal(where, args, "HouseID", houseID);
        // A severity id of 0 or less adds no filter.
        if (severityLevelID > 0) {
            equal(where, args, "SeverityLevelID", String.valueOf(severityLevelID));
        }
        if (state == 0 || state == 1) {
            where.append(" and ifnull(State,0)=?");
            args.add(String.valueOf(state));
        }
        return DbBean.readAll(db.rawQuery("select *, ID as IssueID from " + TB_NAME + " where " + where
                + (orderBy == 1 ? " order by ID desc" : " order by ID asc"), args.toArray(new String[0])), Issue.class);
    }

    private static void equal(StringBuilder where, List<String> args, String column, String value) {
        // Empty text and "0" both mean no filter, so an id of 0 is never matched.
        if (!TextUtils.isEmpty(value) && !"0".equals(value)) {
            where.append(" and ").append(column).append("=?");
            args.add(value);
        }
    }

    private static void in(StringBuilder where, List<String> args, String column, String ids) {
        if (TextUtils.isEmpty(ids)) {
            return;
        }
        StringBuilder in = new StringBuilder();
        // Example: ids " 3, ,5" give "in (?,?)" with args 3 and 5. Blank pieces are dropped, and
        // when only blanks remain no clause is added.
        for (String id : ids.split(",")) {
            if (id.trim().length() > 0) {
                in.append(in.length() == 0 ? "?" : ",?");
                args.add(id.trim());
            }
        }
        if (in.length() > 0) {
            where.append(" and ").append(column).append(" in (").append(in).append(")");
        }
    }
}
