/*
 * Keeps offline handover-inspection work in SQLite: downloaded plans, their check items, and one
 * bill per item stored whole as serialized XML. insertCheckPlan and insertUndertakeCheckItem write
 * the downloads; a bill is later read back through check, edited by Update, which sets IsSave, and
 * marked sent by updateSaveStatus, which sets IsSubmit. The exists-based queries and queryUnsubmit
 * use those two flags to find bills still to fill in or to send. delete clears four tables,
 * including the temp table that UndertakeCheckTempDb writes.
 */
package jeez.pms.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.bean.Accessory;
import jeez.pms.bean.CheckItems;
import jeez.pms.bean.CheckPlanBean;
import jeez.pms.bean.MyWorkItem;
import jeez.pms.bean.ParentItem;
import jeez.pms.bean.UndertakeBean;
import jeez.pms.bean.UndertakeCheck;
import jeez.pms.bean.UndertakeCheckItem;

/**
 * Description:承接查验（离线查验）数据库操作Utiles
 * UndertakePlan: the downloaded plans; UndertakePlanItem: their check items (PlanID);
 * UndertakeCheck: one bill per check item (BillID = the item's ID), kept whole as XML; its row id
 * is the bill's MsgID. IsSave marks a bill filled in offline, IsSubmit one sent since.
 */
public class UndertakeCheckDb {
    private SQLiteDatabase db;
    private final String TB_PLAN = "UndertakePlan";
    private final String TB_ITEM = "UndertakePlanItem";
    private final String TB_CHECK = "UndertakeCheck";

    public UndertakeCheckDb() {
        db = DatabaseManager.getInstance().openDatabase();
    }

    /** Stores the plans and the check items of each plan. */
    public void insertCheckPlan(List<UndertakeBean> plans, int userID) {
        db.beginTransaction();
        try {
            for (UndertakeBean plan : plans) {
                ContentValues values = DbBean.values(plan);
                values.put("UserID", userID);
                db.insert(TB_PLAN, null, values);
                // A plan with no CheckPlanBeans wrapper or no item list is still stored, only
                // without item rows.
                if (plan.getCheckPlanBeans() != null && plan.getCheckPlanBeans().getItemList() != null) {
                    for (CheckPlanBean item : plan.getCheckPlanBeans().getItemList()) {
                        ContentValues iv = DbBean.values(item);
                        // Each item row carries its plan's ID as PlanID, which
                        // queryUndertakeCheckItem filters on.
                        iv.put("PlanID", plan.getID());
                        iv.put("UserID", userID);
                        db.insert(TB_ITEM, null, iv);
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Stores the bills of a plan; checks.get(i) is the bill of items.get(i). */
    public void insertUndertakeCheckItem(List<CheckPlanBean> items, List<UndertakeCheck> checks, int userID) {
        // A null checks list writes nothing; a null items list is allowed and only leaves BillID,
        // ContentType and _id unset.
        if (checks == null) {
            return;
        }
        db.beginTransaction();
        try {
            for (int i = 0; i < checks.size(); i++) {
                UndertakeCheck check = checks.get(i);
                ContentValues values = DbBean.values(check);
                // Pairing is by index: with 3 checks and 2 items, the third bill is inserted
                // without BillID or ContentType.
                if (items != null && i < items.size()) {
                    values.put("BillID", items.get(i).getID());
                    values.put("ContentType", items.get(i).getContentType());
                    // A positive MsgID becomes the row's _id, so later lookups by msgID find this
                    // row; otherwise SQLite assigns the next rowid.
                    if (items.get(i).getMsgID() > 0) {
                        values.put("_id", items.get(i).getMsgID()); // the bill's to-do, answered when it is sent
                    }
                }
                values.put("UserID", userID);
                // Both flags start at 0: not filled in, not sent.
                values.put("IsSave", 0);
                values.put("IsSubmit", 0);
                // The whole bean is kept as XML in CheckXml; check() reads this copy, not the
                // separate columns.
                values.put("CheckXml", XmlHelper.serialize(check));
                db.insert(TB_CHECK, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void delete() {
        db.delete(TB_PLAN, null, null);
        db.delete(TB_ITEM, null, null);
        db.delete(TB_CHECK, null, null);
        db.delete("UndertakeCheckTemp", null, null);
    }

    public List<UndertakeBean> queryUndertakeCheckPlan(int userID) {
        // Each plan then gets its ItemList set by name through DbBean.set from one more query, so
        // n plans cost n+1 queries.
        List<UndertakeBean> plans = DbBean.readAll(db.query(TB_PLAN, null, "UserID=?",
                new String[]{String.valueOf(userID)}, null, null, "_id asc"), UndertakeBean.class);
        for (UndertakeBean plan : plans) {
            DbBean.set(plan, "ItemList", queryUndertakeCheckItem(userID, plan.getID()));
        }
        return plans;
    }

    public List<CheckPlanBean> queryUndertakeCheckItem(int userID, int planID) {
        return DbBean.readAll(db.query(TB_ITEM, null, "UserID=? and PlanID=?",
                new String[]{String.valueOf(userID), String.valueOf(planID)}, null, null, "_id asc"),
                CheckPlanBean.class);
    }

    private boolean exists(String where, String userID) {
        // The where text is pasted into the SQL, so only the fixed conditions below pass through
        // it; userID is bound.
        return DbBean.intValue(db.rawQuery("select count(1) from " + TB_CHECK + " where UserID=? and " + where,
                new String[]{userID})) > 0;
    }

    /** Whether the user has bills not filled in yet. */
    public boolean queryUncompleteByUserID(String userID) {
        // ifnull makes a NULL IsSave count as not filled in.
        return exists("ifnull(IsSave,0)=0", userID);
    }

    /** Whether the user has bills filled in offline and not sent. */
    public boolean queryUnsubmitByUserID(String userID) {
        // IsSave must be exactly 1, while a NULL or 0 IsSubmit both count as unsent.
        return exists("IsSave=1 and ifnull(IsSubmit,0)=0", userID);
    }

    /** The user's bills not sent yet, as to-do items (MsgID, BillID, IsSave). */
    public List<MyWorkItem> queryUnsubmit(String userID) {
        // Columns are renamed to the MyWorkItem names MsgID, Subject and Date; filled and unfilled
        // unsent bills both appear, in _id order.
        return DbBean.readAll(db.rawQuery("select _id as MsgID,BillID,IsSave,BillNo as Subject,CheckDate as Date,"
                + "ContentType from " + TB_CHECK + " where UserID=? and ifnull(IsSubmit,0)=0 order by _id",
                new String[]{userID}), MyWorkItem.class);
    }

    /** The MsgID of the bill of that check item, "0" when there is none. */
    public String queryMsgIDByBillID(String userID, String billID) {
        // When one check item has several bills, ordering by _id descending with a limit of 1
        // picks the newest.
        return String.valueOf(DbBean.intValue(db.query(TB_CHECK, new String[]{"_id"}, "UserID=? and BillID=?",
                new String[]{userID, billID}, null, null, "_id desc", "1")));
    }

    public String querycontentxml(String userID, String msgID) {
        // Reads the ContentXml column, which is separate from the CheckXml column that this class
        // writes.
        return DbBean.stringValue(db.query(TB_CHECK, new String[]{"ContentXml"}, "UserID=? and _id=?",
                new String[]{userID, msgID}, null, null, null));
    }

    private UndertakeCheck check(String userID, String msgID) {
        // Only the CheckXml copy is read; the IsAgree, Opinion and other columns that Update
        // writes are not consulted here.
        String xml = DbBean.stringValue(db.query(TB_CHECK, new String[]{"CheckXml"}, "UserID=? and _id=?",
                new String[]{userID, msgID}, null, null, null));
        // A missing or empty XML and a parse failure both give null, so callers cannot tell them
        // apart.
        if (TextUtils.isEmpty(xml)) {
            return null;
        }
        try {
            return XmlHelper.read(xml, UndertakeCheck.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The stored bill, or null. */
    public UndertakeCheck queryUndertakeCheck(String userID, String msgID, String billID) {
        return check(userID, msgID);
    }

    public UndertakeCheck queryUndertakeCheck(String userID, String msgID, int billID) {
        return check(userID, msgID);
    }

    /** The parent items of items, or of the stored bill when items holds none. */
    public List<ParentItem> queryUnderItems(String dbName, String userID, String msgID, CheckItems items) {
        // A null items, or one without parent items, falls back to the bill stored under msgID.
        List<ParentItem> parents = items == null ? null : items.getParentItems();
        if (parents == null) {
            UndertakeCheck stored = check(userID, msgID);
            if (stored != null && stored.getCheckItems() != null) {
                parents = stored.getCheckItems().getParentItems();
            }
        }
        return parents == null ? new ArrayList<ParentItem>() : parents;
    }

    /** Same, with the items given as their XML. */
    public List<ParentItem> queryUnderItems(String dbName, String userID, String msgID, String itemsXml) {
        CheckItems items = null;
        // Blank XML or a parse error leaves items null, which sends the lookup to the stored bill.
        if (!TextUtils.isEmpty(itemsXml)) {
            try {
                items = XmlHelper.read(itemsXml, CheckItems.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return queryUnderItems(dbName, userID, msgID, items);
    }

    /**
     * Saves what was filled in offline: each item replaces the stored item of the same DetailID
     * (or name); the bill is marked saved.
     */
    public boolean Update(String userID, String msgID, List<UndertakeCheckItem> items, boolean isAgree,
                          String opinion, List<Accessory> accessories, boolean localData, int deleteMsgBox,
                          int inputAct, String checkDate, int allCheck) {
        // The bill must already exist for this user and msgID; otherwise nothing is written and
        // false comes back.
        UndertakeCheck check = check(userID, msgID);
        if (check == null) {
            return false;
        }
        // IsAgree and Opinion are set by field name through DbBean.set, the accessories and date
        // through setters, all on the parsed copy that is serialized back below.
        DbBean.set(check, "IsAgree", isAgree);
        DbBean.set(check, "Opinion", opinion);
        check.setAcList(accessories);
        check.setCheckDate(checkDate);
        // The parents come from the bill's own CheckItems, and the replacements below are made on
        // their lists before check is serialized into CheckXml.
        List<ParentItem> parents = queryUnderItems(null, userID, msgID, check.getCheckItems());
        for (ParentItem parent : parents) {
            if (parent.getUndertakeCheckItems() == null) {
                continue;
            }
            List<UndertakeCheckItem> stored = parent.getUndertakeCheckItems().getUndertakeCheckItems();
            // Every given item is tried against each stored slot, and a later match overwrites an
            // earlier one, so the last matching item in items wins.
            for (int i = 0; stored != null && i < stored.size(); i++) {
                for (UndertakeCheckItem item : items) {
                    if (same(stored.get(i), item)) {
                        stored.set(i, item);
                    }
                }
            }
        }
        // Only these columns change; BillID, UserID and IsSubmit keep their values, so a bill
        // already marked sent stays so after a resave.
        ContentValues values = new ContentValues();
        values.put("IsAgree", isAgree ? 1 : 0);
        values.put("Opinion", opinion);
        values.put("CheckDate", checkDate);
        values.put("IsSave", 1);
        values.put("LocalData", localData ? 1 : 0);
        values.put("DeleteMsgBox", deleteMsgBox);
        values.put("InputAct", inputAct);
        values.put("AllCheck", allCheck);
        values.put("CheckXml", XmlHelper.serialize(check));
        return db.update(TB_CHECK, values, "UserID=? and _id=?", new String[]{userID, msgID}) > 0;
    }

    private static boolean same(UndertakeCheckItem a, UndertakeCheckItem b) {
        // A stored item with a DetailID matches only that DetailID; one without matches on a
        // non-null equal name, e.g. stored name "Door" with empty DetailID matches a new "Door"
        // item whatever its DetailID.
        if (!TextUtils.isEmpty(a.getDetailID())) {
            return a.getDetailID().equals(b.getDetailID());
        }
        return a.getCheckItemName() != null && a.getCheckItemName().equals(b.getCheckItemName());
    }

    /** Marks the bill as sent. */
    public void updateSaveStatus(int msgID, int userID) {
        ContentValues values = new ContentValues();
        // Only IsSubmit is touched and IsSave keeps its value, so queryUnsubmitByUserID and
        // queryUnsubmit stop listing the bill.
        values.put("IsSubmit", 1);
        db.update(TB_CHECK, values, "UserID=? and _id=?",
                new String[]{String.valueOf(userID), String.valueOf(msgID)});
    }
}
