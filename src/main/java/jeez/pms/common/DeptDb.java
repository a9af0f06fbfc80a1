/*
 * Stores and reads departments and organisations in one local table, where the Type column tells
 * the two apart. insert writes a batch in a single transaction and computes a PingYin sort key
 * from each name. The readers return ID-and-name pairs, single names, a search cursor,
 * pinyin-sorted address-book lists or rows of one type. getDeptAndOrgforAddressbook1 also asks
 * EmployeeDb for a head count per row. All methods use the connection taken once from
 * DatabaseManager in the constructor.
 */
package jeez.pms.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import jeez.pms.bean.ContentValue;
import jeez.pms.bean.Dept;
import jeez.pms.bean.SortModel;
import jeez.pms.mobilesys.CharacterParser;

/**
 * Description:部门数据库操作Utiles
 */
public class DeptDb {
    /**
     * Connection taken once from DatabaseManager.openDatabase() and used by every method here.
     */
    private SQLiteDatabase db;
    private DbHelper dbHelper;
    private final String TB_DEPT = "Dept";

    public DeptDb() {
        db = DatabaseManager.getInstance().openDatabase();
        characterParser = CharacterParser.getInstance();
    }

    // 汉字转换成拼音
    private CharacterParser characterParser;

    /**
     * Any exception is printed and the transaction is ended without being marked successful, so a
     * failure on one row rolls back the whole list.
     */
    public void insert(List<Dept> dlist) {
        SQLiteStatement sqLiteStatement = null;
        try {
            db.beginTransaction();
            // Nine placeholders, bound by position in this column order.
            String sql = MessageFormat
                    .format("insert into {0}(DeptID,Number,Name,OrgID,ParentID,Type,PingYin,OrgName,OrgNumber) values(?,?,?,?,?,?,?,?,?)",
                            TB_DEPT);
            sqLiteStatement = db.compileStatement(sql);
            for (Dept item : dlist) {
                sqLiteStatement.bindLong(1, item.getDeptID());
                sqLiteStatement
                        .bindString(2,
                                !TextUtils.isEmpty(item.getNumber()) ? item
                                        .getNumber() : "");
                sqLiteStatement
                        .bindString(3,
                                !TextUtils.isEmpty(item.getName()) ? item.getName()
                                        : "");
                sqLiteStatement.bindLong(4, item.getOrgID());
                sqLiteStatement.bindLong(5, item.getParentID());
                sqLiteStatement.bindLong(6, item.getType());
                // PingYin is computed from the name through CharacterParser and is the ordering
                // key for the address-book queries.
                sqLiteStatement
                        .bindString(7, characterParser.getSelling(item.getName())
                        );
                sqLiteStatement.bindString(8, !TextUtils.isEmpty(item
                        .getOrgName()) ? item.getOrgName() : "");
                sqLiteStatement.bindString(9, TextUtils.isEmpty(item
                        .getOrgNumber()) ? "" : item.getOrgNumber());
                sqLiteStatement.executeInsert();
            }
            // Without this call endTransaction in the finally block discards every inserted row.
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (sqLiteStatement != null) {
                sqLiteStatement.close();
            }
            db.endTransaction();
        }
    }

    /**
     * Returns null rather than an empty list when the table is empty, so callers must check for
     * null. Tag holds the department number, Text the name and Value the DeptID.
     */
    public List<ContentValue> getDept() {
        Cursor c = db.query(TB_DEPT, new String[]{"Number", "Name",
                "DeptID"}, null, null, null, null, null);
        List<ContentValue> list = null;
        if (c != null && c.getCount() > 0) {
            list = new ArrayList<ContentValue>();
            while (c.moveToNext()) {
                ContentValue cv = new ContentValue();
                cv.setTag(c.getString(0));
                cv.setText(c.getString(1));
                cv.setValue(c.getInt(2));
                list.add(cv);
            }
        }
        c.close();
        return list;
    }

    /**
     * Returns an open cursor that the caller must close, holding at most 50 rows whose number or
     * name contains key, with DeptID exposed as KeyID. MessageFormat renders the limit as text, so
     * the SQL ends in "limit 0,50".
     */
    public Cursor query(String key) {
        String sql = MessageFormat.format(
                "select _id,Number,Name,DeptID as KeyID,ParentID from {0} where "
                        + "number like ? or name like ? limit 0,{1}",
                TB_DEPT, 50);
        return db.rawQuery(sql, new String[]{"%" + key + "%", "%" + key + "%"});
    }

    /**
     * Only the name (column 1) is returned even though Number is also selected; an unknown id
     * yields the empty string.
     */
    public String querybyid(int did) {
        String name = "";
        Cursor c = db.query(TB_DEPT, new String[]{"Number", "Name"},
                "DeptID=?", new String[]{String.valueOf(did)}, null,
                null, null);
        if (c.moveToFirst()) {
            name = c.getString(1);
        }
        c.close();
        return name;
    }

    /**
     * Same result as querybyid, using a one-column projection.
     */
    public String queryname(int did) {
        String name = "";
        Cursor c = db.query(TB_DEPT, new String[]{"Name"}, "DeptID=?",
                new String[]{String.valueOf(did)}, null, null, null);
        if (c.moveToFirst()) {
            name = c.getString(0);
        }
        c.close();
        return name;
    }

    /**
     * All departments and organisations ordered by PingYin; an empty list when the table is empty.
     */
    public List<Dept> getDeptAndOrgforAddressbook() {
        List<Dept> details = new ArrayList<Dept>();
        Cursor c = db.query(
                TB_DEPT,
                new String[]{"DeptID", "Name", "Type", "PingYin", "OrgID",
                        "OrgName", "OrgNumber"}, null,
                null, null, null, "PingYin asc");
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                Dept bu = new Dept();
                bu.setDeptID(c.getInt(0));
                bu.setName(c.getString(1));
                bu.setType(c.getInt(2));
                bu.setPinyin(c.getString(3));
                bu.setOrgID(c.getInt(4));
                bu.setOrgName(c.getString(5));
                bu.setOrgNumber(c.getString(6));
                details.add(bu);
            }
        }
        c.close();
        return details;
    }

    /**
     * 通信录部门机构数据
     */
    public List<SortModel> getDeptAndOrgforAddressbook1() {
        List<SortModel> details = new ArrayList<SortModel>();
        // Used for one count query per row below, so the work grows with the number of rows in the
        // table.
        EmployeeDb db_Employ = new EmployeeDb();
        Cursor c = db.query(
                TB_DEPT,
                new String[]{"DeptID", "Name", "Type", "PingYin", "OrgID",
                        "OrgName", "OrgNumber"}, null,
                null, null, null, "PingYin asc");
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                SortModel sm = new SortModel();
                sm.setId(c.getInt(0));
                // DeptID serves both as the model's id and as its department id.
                sm.setDeptID(c.getInt(0));
                sm.setName(c.getString(1));
                sm.setType(c.getInt(2));
                sm.setPinyin(c.getString(3));
                sm.setOrgId(c.getInt(4));
                sm.setOrg(c.getString(5));
                sm.setOrgNumber(c.getString(6));
                // For example, a row with Type 1 and DeptID 7 gets getCountByDeptID(7), while any
                // other Type passes the same id to getCountByOrgID.
                int deptOrgType = c.getInt(2);
                // 部门下的人数（1表示部门，其他表示机构）
                sm.setChildCount(deptOrgType == 1 ? db_Employ
                        .getCountByDeptID(c.getInt(0)) : db_Employ
                        .getCountByOrgID(c.getInt(0)));
                details.add(sm);
            }
        }
        c.close();
        return details;
    }

    /**
     * 按类型获取部门或者机构信息
     *
     * @param type
     * @return list
     */
    public List<Dept> getDeptOrOrgbytype(int type) {
        // Only DeptID, Number and Name are filled; the other Dept fields keep their defaults. An
        // empty list is returned when no row has this type.
        List<Dept> list = new ArrayList<Dept>();
        Cursor c = db.query(TB_DEPT, new String[]{"DeptID", "Number",
                "Name"}, "Type=?", new String[]{String.valueOf(type)},
                null, null, null);
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                Dept dept = new Dept();
                dept.setDeptID(c.getInt(0));
                dept.setNumber(c.getString(1));
                dept.setName(c.getString(2));
                list.add(dept);
            }
        }
        c.close();
        return list;
    }

    /**
     * Largest DeptID in the table, or 0 when the cursor yields no row.
     */
    public int getMaxId() {
        Cursor c = db.rawQuery("select Max(DeptID) from " + TB_DEPT, null);
        int maxid = 0;
        if (c.getCount() > 0 && c.moveToNext()) {
            maxid = c.getInt(0);
        }
        c.close();
        return maxid;
    }

    public boolean deleteAll() {
        // True only if at least one row was deleted, so an already empty table returns false.
        return db.delete(TB_DEPT, null, null) > 0;
    }
}
