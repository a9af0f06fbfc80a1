/*
 * Records per-user sync times of entities in the Sync table. The constructor fixes the user, so
 * insert tags every row with it and both lookups filter by it. getSyncs and getSync differ only in
 * where the entity ids come from, and both go through query. deleteAll ignores the user.
 */
package jeez.pms.common;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.bean.Sync;

/**
 * Description:各实体同步时间（按用户分开保存）数据库操作Utiles
 */
public class SyncDb {
    private SQLiteDatabase db;
    private final String TB_NAME = "Sync";
    private String UserID;

    public SyncDb(String userID) {
        db = DatabaseManager.getInstance().openDatabase();
        UserID = userID;
    }

    public void insert(List<Sync> syncs) {
        db.beginTransaction();
        try {
            for (Sync sync : syncs) {
                ContentValues values = DbBean.values(sync);
                // Put after the bean values, so the constructor's user replaces any UserID the
                // bean carries.
                values.put("UserID", UserID);
                db.insert(TB_NAME, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** This user's stored times of the entities in the list. */
    public List<Sync> getSyncs(List<Sync> items) {
        List<String> ids = new ArrayList<String>();
        for (Sync s : items) {
            ids.add(String.valueOf(s.getEntityID()));
        }
        return query(ids);
    }

    /** This user's stored times of the entity ids given as "id" or "id1,id2". */
    public List<Sync> getSync(String entityIDs) {
        List<String> ids = new ArrayList<String>();
        if (!TextUtils.isEmpty(entityIDs)) {
            for (String id : entityIDs.split(",")) {
                // Each piece is trimmed, so "3, 5" gives the ids 3 and 5.
                ids.add(id.trim());
            }
        }
        return query(ids);
    }

    private List<Sync> query(List<String> ids) {
        // An empty id list returns an empty list without querying, since "in ()" is not valid SQL.
        if (ids.isEmpty()) {
            return new ArrayList<Sync>();
        }
        StringBuilder in = new StringBuilder();
        List<String> args = new ArrayList<String>();
        args.add(UserID);
        for (String id : ids) {
            // One placeholder per id, after the user id: ids 3 and 5 give "EntityID in (?,?)" with
            // args user, 3, 5.
            in.append(in.length() == 0 ? "?" : ",?");
            args.add(id);
        }
        return DbBean.readAll(db.query(TB_NAME, null, "UserID=? and EntityID in (" + in + ")",
                args.toArray(new String[0]), null, null, null), Sync.class);
    }

    /** Removes the times of every user, so all entities download again. */
    public void deleteAll() {
        db.delete(TB_NAME, null, null);
    }
}
