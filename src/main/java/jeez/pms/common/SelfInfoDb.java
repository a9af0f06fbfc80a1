/*
 * Holds the logged-in user's profile as a single SelfInfo row. add replaces that row inside one
 * transaction, and modify updates contact fields by employee id. The getters each read one column
 * through getString or getInt and return "" or 0 when the table is empty. The IsD flags are stored
 * per UserID as 0 or 1 through modifyFlag, and a getter reports true only for a stored 1.
 */
package jeez.pms.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jeez.pms.bean.PersonalData;

/**
 * Description:当前登录用户资料（一行）数据库操作Utiles
 */
public class SelfInfoDb {
    private SQLiteDatabase db;
    private final String TB_NAME = "SelfInfo";

    public SelfInfoDb() {
        db = DatabaseManager.getInstance().openDatabase();
    }

    /**
     * Replaces the stored profile: only the user who logged in last is kept.
     */
    public void add(int userID, String name, String employeeNumber, String phone, int employeeID,
                    int departmentID, String deptName, String mobile, String gangWei, String email,
                    String culturedegree, String birthday, String birthaddress, String address,
                    int userRole, String clientID, boolean haveService, String backOpinion,
                    int orgID, String orgName, String intercomUrl) {
        ContentValues values = new ContentValues();
        values.put("UserID", userID);
        values.put("Name", name);
        values.put("EmployeeNumber", employeeNumber);
        values.put("Phone", phone);
        values.put("EmployeeID", employeeID);
        values.put("DepartmentID", departmentID);
        values.put("DeptName", deptName);
        values.put("Mobile", mobile);
        values.put("GangWei", gangWei);
        values.put("Email", email);
        values.put("Culturedegree", culturedegree);
        values.put("Birthday", birthday);
        values.put("Birthaddress", birthaddress);
        values.put("Address", address);
        values.put("UserRole", userRole);
        values.put("ClientID", clientID);
        // SQLite keeps the boolean as the integer 1 or 0.
        values.put("HaveService", haveService);
        values.put("BackOpinion", backOpinion);
        values.put("OrgID", orgID);
        values.put("OrgName", orgName);
        values.put("IntercomUrl", intercomUrl);
        db.beginTransaction();
        try {
            // The delete shares the transaction with the insert, so if anything throws before
            // setTransactionSuccessful, the previous profile is restored.
            db.delete(TB_NAME, null, null);
            db.insert(TB_NAME, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void modify(String phone, String employeeID, String mobile, String email,
                       String birthday, String birthaddress, String address) {
        ContentValues values = new ContentValues();
        values.put("Phone", phone);
        values.put("Mobile", mobile);
        values.put("Email", email);
        values.put("Birthday", birthday);
        values.put("Birthaddress", birthaddress);
        values.put("Address", address);
        // employeeID only selects the row and is not written; when no row has that EmployeeID
        // nothing changes.
        db.update(TB_NAME, values, "EmployeeID=?", new String[]{employeeID});
    }

    /**
     * Returns an empty PersonalData (all ids 0) when nobody has logged in yet.
     */
    public PersonalData getPersonalData() {
        PersonalData data = DbBean.first(db.query(TB_NAME, null, null, null, null, null, null),
                PersonalData.class);
        return data != null ? data : new PersonalData();
    }

    private String getString(String column) {
        String value = "";
        Cursor c = db.query(TB_NAME, new String[]{column}, null, null, null, null, null);
        // A NULL column also yields "", so a value that was never set reads the same as an empty
        // one.
        if (c.moveToFirst() && !c.isNull(0)) {
            value = c.getString(0);
        }
        c.close();
        return value;
    }

    private int getInt(String column, String where, String[] args) {
        int value = 0;
        Cursor c = db.query(TB_NAME, new String[]{column}, where, args, null, null, null);
        // With no matching row the default 0 is returned.
        if (c.moveToFirst()) {
            value = c.getInt(0);
        }
        c.close();
        return value;
    }

    public String getClientID() {
        return getString("ClientID");
    }

    public String getEmpNumber() {
        return getString("EmployeeNumber");
    }

    public String getDeptName() {
        return getString("DeptName");
    }

    public int getDeptID() {
        // Reads whatever single row is stored, without filtering by user.
        return getInt("DepartmentID", null, null);
    }

    public int getUserRole() {
        return getInt("UserRole", null, null);
    }

    /** BackOpinion is stored as the server sent it; a non-number reads as 0. */
    public int getBackOpinion(String userID) {
        return getInt("BackOpinion", "UserID=?", new String[]{userID});
    }

    public boolean getIsDMeetRoom(String userID) {
        // Only a stored 1 counts as true; 0, no row, or any other number gives false.
        return getInt("IsDMeetRoom", "UserID=?", new String[]{userID}) == 1;
    }

    public boolean getIsDlCarLisence(String userID) {
        return getInt("IsDlCarLisence", "UserID=?", new String[]{userID}) == 1;
    }

    private void modifyFlag(String column, boolean flag, String userID) {
        ContentValues values = new ContentValues();
        // Writes 1 or 0, which the getters compare against 1; rows of other users are untouched,
        // and nothing changes when the user has no row.
        values.put(column, flag ? 1 : 0);
        db.update(TB_NAME, values, "UserID=?", new String[]{userID});
    }

    public void ModifyIsDlDept(boolean flag, String userID) {
        modifyFlag("IsDlDept", flag, userID);
    }

    public void ModifyIsDlBusunit(boolean flag, String userID) {
        modifyFlag("IsDlBusunit", flag, userID);
    }

    public void ModifyIsDlCarLisence(boolean flag, String userID) {
        modifyFlag("IsDlCarLisence", flag, userID);
    }

    public void ModifyIsDMeetRoom(boolean flag, String userID) {
        modifyFlag("IsDMeetRoom", flag, userID);
    }
}
