/*
 * Keeps the downloaded employee directory in the Employee table. add inserts a page in one
 * transaction and stamps each row with the logged-in user's id from SelfInfo, filling the Pinyin
 * sort key when the bean has none. List reads are ordered by Pinyin and returned either as
 * Employee beans or as SortModel address-book entries, which copy differently named columns by
 * hand. Single-value lookups take the first matching row through DbBean.intValue or stringValue;
 * where two rows share a name, the one returned depends on storage order.
 */
package jeez.pms.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.bean.Employee;
import jeez.pms.bean.SortModel;
import jeez.pms.mobilesys.CharacterParser;

/**
 * Description:员工（通讯录）数据库操作Utiles
 * Pickers show an employee as "Number(Name)"; the by-name lookups take the Name part.
 */
public class EmployeeDb {
    private SQLiteDatabase db;
    private final String TB_NAME = "Employee";
    /**
     * Used only by add, to compute the sort key from the name.
     */
    private CharacterParser characterParser;

    public EmployeeDb() {
        db = DatabaseManager.getInstance().openDatabase();
        characterParser = CharacterParser.getInstance();
    }

    /**
     * Inserts one downloaded page in one transaction; any error rolls back the page. Each row
     * remembers the user logged in at the time (LoginUserID) and gets its PingYin sort key.
     */
    public void add(List<Employee> list) {
        // Read once per page, before the transaction, from the first SelfInfo row.
        int loginUser = DbBean.intValue(db.rawQuery("select UserID from SelfInfo limit 1", null));
        db.beginTransaction();
        try {
            for (Employee e : list) {
                ContentValues values = DbBean.values(e);
                if (TextUtils.isEmpty(e.getPinyin())) {
                    // A null name is passed as "" so the parser always receives a string.
                    values.put("Pinyin", characterParser.getSelling(e.getName() == null ? "" : e.getName()));
                }
                values.put("LoginUserID", loginUser);
                db.insert(TB_NAME, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteAll() {
        db.delete(TB_NAME, null, null);
    }

    public int getMaxId() {
        return DbBean.intValue(db.rawQuery("select Max(EmployeeID) from " + TB_NAME, null));
    }

    public boolean hasEmployeeData(String userID) {
        // Counts only rows stamped with this login, so data downloaded under another user does not
        // count.
        return DbBean.intValue(db.rawQuery("select count(1) from " + TB_NAME + " where LoginUserID=?",
                new String[]{userID})) > 0;
    }

    private List<Employee> list(String where, String[] args) {
        // A null column list reads every column.
        return DbBean.readAll(db.query(TB_NAME, null, where, args, null, null, "Pinyin asc"),
                Employee.class);
    }

    public List<Employee> query() {
        return list(null, null);
    }

    public List<Employee> GetempbydeptID(int deptID) {
        return list("DeptID=?", new String[]{String.valueOf(deptID)});
    }

    public List<Employee> GetempbyorgID(int orgID) {
        return list("OrgID=?", new String[]{String.valueOf(orgID)});
    }

    /** Employees whose name, number or name initials contain key. */
    public List<Employee> GetempbyUserID(String key) {
        // The key is bound as a parameter, but any % or _ it contains still acts as a wildcard.
        // Example: "zh" becomes "%zh%" and matches Name, Number or NamePY anywhere.
        String like = "%" + key + "%";
        return list("Name like ? or Number like ? or NamePY like ?", new String[]{like, like, like});
    }

    public List<Employee> queryBySearchData(String searchData) {
        return GetempbyUserID(searchData);
    }

    private SortModel sortModel(Cursor c) {
        // DbBean.read fills the fields whose names match columns, and the lines below copy the
        // columns whose names differ. getColumnIndexOrThrow throws if a column is absent.
        SortModel sm = DbBean.read(c, SortModel.class);
        sm.setId(c.getInt(c.getColumnIndexOrThrow("EmployeeID")));
        sm.setDepartment(c.getString(c.getColumnIndexOrThrow("DeptName")));
        sm.setPost(c.getString(c.getColumnIndexOrThrow("Gangwei")));
        sm.setMobilephone(c.getString(c.getColumnIndexOrThrow("Mobile")));
        sm.setOrg(c.getString(c.getColumnIndexOrThrow("OrgName")));
        String acc = c.getString(c.getColumnIndexOrThrow("Accessoryid"));
        // Accessoryid is read as text; an empty or non-digit value becomes 0. Example: "12" gives
        // 12, and "a1" gives 0.
        sm.setAccessoriesid(TextUtils.isEmpty(acc) || !TextUtils.isDigitsOnly(acc) ? 0 : Integer.parseInt(acc));
        return sm;
    }

    private List<SortModel> sortModels(String where, String[] args) {
        List<SortModel> list = new ArrayList<SortModel>();
        Cursor c = db.query(TB_NAME, null, where, args, null, null, "Pinyin asc");
        while (c.moveToNext()) {
            list.add(sortModel(c));
        }
        c.close();
        return list;
    }

    public List<SortModel> GetempbydeptID1(int deptID) {
        return sortModels("DeptID=?", new String[]{String.valueOf(deptID)});
    }

    public List<SortModel> GetempbyorgID1(int orgID) {
        return sortModels("OrgID=?", new String[]{String.valueOf(orgID)});
    }

    /** The employee as an address-book entry, or null when not stored. */
    public SortModel getEmployeeInfoByEmployeeId(String employeeID) {
        List<SortModel> list = sortModels("EmployeeID=?", new String[]{employeeID});
        // When several rows share the id, the first in Pinyin order is returned.
        return list.isEmpty() ? null : list.get(0);
    }

    /** The employee, or null when not stored. */
    public Employee getWorkmateInfoByEmployeeId(String employeeID) {
        return DbBean.first(db.query(TB_NAME, null, "EmployeeID=?", new String[]{employeeID},
                null, null, null), Employee.class);
    }

    /** The logged-in user's own employee row (see SelfInfo), or null. */
    public Employee getEmployeeOrgAndDept() {
        return DbBean.first(db.rawQuery("select * from " + TB_NAME
                + " where EmployeeID=(select EmployeeID from SelfInfo limit 1)", null), Employee.class);
    }

    public int getCountByDeptID(int deptID) {
        return DbBean.intValue(db.rawQuery("select count(1) from " + TB_NAME + " where DeptID=?",
                new String[]{String.valueOf(deptID)}));
    }

    public int getCountByOrgID(int orgID) {
        return DbBean.intValue(db.rawQuery("select count(1) from " + TB_NAME + " where OrgID=?",
                new String[]{String.valueOf(orgID)}));
    }

    private String string(String column, String where, String arg) {
        // Limit "1" returns only the first matching row's value.
        return DbBean.stringValue(db.query(TB_NAME, new String[]{column}, where, new String[]{arg},
                null, null, null, "1"));
    }

    /** "Number(Name)", or "" when the employee is not stored. */
    public String getNameById(int employeeID) {
        // SQL || joins the parts. Example: Number "E01" and Name "Li" give "E01(Li)".
        return DbBean.stringValue(db.rawQuery("select Number || '(' || Name || ')' from "
                + TB_NAME + " where EmployeeID=? limit 1", new String[]{String.valueOf(employeeID)}));
    }

    /** The plain name. */
    public String getNameById1(int employeeID) {
        return string("Name", "EmployeeID=?", String.valueOf(employeeID));
    }

    public String getGangwei(int employeeID) {
        return string("Gangwei", "EmployeeID=?", String.valueOf(employeeID));
    }

    public String getDeptName(String name) {
        return string("DeptName", "Name=?", name);
    }

    public int getDeptID(String name) {
        return DbBean.intValue(db.query(TB_NAME, new String[]{"DeptID"}, "Name=?",
                new String[]{name}, null, null, null, "1"));
    }

    /** 0 when no employee has this name. */
    public int getIdByname(String name) {
        return DbBean.intValue(db.query(TB_NAME, new String[]{"EmployeeID"}, "Name=?",
                new String[]{name}, null, null, null, "1"));
    }

    /** The employee of that name in that department (or post). */
    public int getId(String name, String dept) {
        // The second argument is matched against both DeptName and Gangwei.
        return DbBean.intValue(db.query(TB_NAME, new String[]{"EmployeeID"},
                "Name=? and (DeptName=? or Gangwei=?)", new String[]{name, dept, dept},
                null, null, null, "1"));
    }

    /** The number of the employee of that name, or null when none is stored (callers then use their own). */
    public String getnumberByname(String name) {
        String number = string("Number", "Name=?", name);
        // Turns the "" from stringValue into null.
        return number.isEmpty() ? null : number;
    }

    public void updateUpdateTime(String employeeID, String updateTime) {
        ContentValues values = new ContentValues();
        values.put("UpdateTime", updateTime);
        // Updates every row with this EmployeeID; add does not deduplicate, so there may be more
        // than one.
        db.update(TB_NAME, values, "EmployeeID=?", new String[]{employeeID});
    }
}
