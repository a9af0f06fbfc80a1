/*
 * Holds an employee's personal, contact and organisation data as plain fields. It is Serializable,
 * and every field is a primitive or a String. Only Name, DeptName, DeptID, EmployeeID, Number,
 * OrgID, OrgName and OrgNumber have setters; the rest can be read but not changed through this
 * class.
 */
package jeez.pms.bean;

import java.io.Serializable;

public class Employee implements Serializable {
    /**
     * Sex is a number with only a getter; nothing here gives meaning to its values, and it
     * defaults to 0.
     */
    private int Sex;
    private String Name;
    private String DeptName;
    private String Gangwei;
    /**
     * This is a String field that shares its name with the Email class in this package; as a field
     * name it does not refer to that type.
     */
    private String Email;
    private String Phone;
    private String Mobile;
    private String Culturedegree;
    /**
     * Birthday, HireDate and UpdateTime are held as text rather than date types, so comparing or
     * sorting them needs parsing by the caller.
     */
    private String Birthday;
    private String Birthaddress;
    private String Address;
    /**
     * EmployeeID, Accessoryid and Userid are separate ints; only EmployeeID can be set through
     * this class.
     */
    private int EmployeeID;
    private int Accessoryid;
    private int Userid;
    private String UpdateTime;
    /**
     * NamePY and Pinyin are two separate getter-only strings; nothing here derives either one from
     * Name or from the other.
     */
    private String NamePY;
    private String Pinyin;
    private String Number;
    private int OrgID;
    private String HireDate;
    private String PostName;
    private String LevelName;
    private String DutyName;
    /**
     * DeptID and DeptName, and OrgID, OrgName and OrgNumber, are set independently, so changing an
     * ID does not update its matching name.
     */
    private int DeptID;
    private String OrgName;
    private String OrgNumber;

    public int getSex() {
        return Sex;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getDeptName() {
        return DeptName;
    }

    public void setDeptName(String DeptName) {
        this.DeptName = DeptName;
    }

    public String getGangwei() {
        return Gangwei;
    }

    public String getEmail() {
        return Email;
    }

    public String getPhone() {
        return Phone;
    }

    public String getMobile() {
        return Mobile;
    }

    public String getCulturedegree() {
        return Culturedegree;
    }

    public String getBirthday() {
        return Birthday;
    }

    public String getBirthaddress() {
        return Birthaddress;
    }

    public String getAddress() {
        return Address;
    }

    public int getEmployeeID() {
        return EmployeeID;
    }

    public void setEmployeeID(int EmployeeID) {
        this.EmployeeID = EmployeeID;
    }

    public int getAccessoryid() {
        return Accessoryid;
    }

    public int getUserid() {
        return Userid;
    }

    public String getUpdateTime() {
        return UpdateTime;
    }

    public String getNamePY() {
        return NamePY;
    }

    public String getPinyin() {
        return Pinyin;
    }

    public String getNumber() {
        return Number;
    }

    public void setNumber(String Number) {
        this.Number = Number;
    }

    public int getOrgID() {
        return OrgID;
    }

    public void setOrgID(int OrgID) {
        this.OrgID = OrgID;
    }

    public String getHireDate() {
        return HireDate;
    }

    public String getPostName() {
        return PostName;
    }

    public String getLevelName() {
        return LevelName;
    }

    public String getDutyName() {
        return DutyName;
    }

    public int getDeptID() {
        return DeptID;
    }

    public void setDeptID(int DeptID) {
        this.DeptID = DeptID;
    }

    public String getOrgName() {
        return OrgName;
    }

    public void setOrgName(String OrgName) {
        this.OrgName = OrgName;
    }

    public String getOrgNumber() {
        return OrgNumber;
    }

    public void setOrgNumber(String OrgNumber) {
        this.OrgNumber = OrgNumber;
    }
}
