/*
 * Read-only profile of the signed-in user as UserLogin carries it. It holds user and role IDs, a
 * name and contact values, employee, department and organisation IDs with their names, personal
 * details and a client ID. With no setters, the fields keep their defaults (0 or null) unless they
 * are written reflectively.
 */
package jeez.pms.bean;

public class UserInfo {
    private int UserID;
    private String Name;
    /**
     * Phone and Mobile are two distinct fields, and neither falls back to the other here.
     */
    private String Phone;
    private int UserRoleID;
    private String Ekey;
    private int EmployeeID;
    private String EmployeeNumber;
    /**
     * DepartmentID and OrgID are stored beside DeptName and OrgName, and nothing here keeps each
     * ID in step with its name.
     */
    private int DepartmentID;
    private int OrgID;
    private String DeptName;
    private String Mobile;
    private String GangWei;
    private String Email;
    private String Culturedegree;
    /**
     * Birthday is kept as a string, so no date format is checked or parsed here.
     */
    private String Birthday;
    private String Birthaddress;
    private String Address;
    private String ClientID;
    private String OrgName;

    public int getUserID() {
        return UserID;
    }

    public String getName() {
        return Name;
    }

    public String getPhone() {
        return Phone;
    }

    public int getUserRoleID() {
        return UserRoleID;
    }

    public String getEkey() {
        return Ekey;
    }

    public int getEmployeeID() {
        return EmployeeID;
    }

    public String getEmployeeNumber() {
        return EmployeeNumber;
    }

    public int getDepartmentID() {
        return DepartmentID;
    }

    public int getOrgID() {
        return OrgID;
    }

    public String getDeptName() {
        return DeptName;
    }

    public String getMobile() {
        return Mobile;
    }

    public String getGangWei() {
        return GangWei;
    }

    public String getEmail() {
        return Email;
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

    public String getClientID() {
        return ClientID;
    }

    public String getOrgName() {
        return OrgName;
    }
}
