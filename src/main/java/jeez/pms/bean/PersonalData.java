/*
 * Read-only profile record: no method here assigns any field, so a fresh instance returns 0 for
 * each int id and null for every string.
 */
package jeez.pms.bean;

public class PersonalData {
    private int UserID;
    private String Name;
    private int EmployeeID;
    /**
     * OrgID and DepartmentID are ints, while OrgName and DeptName are separate strings; nothing
     * links an id to its name.
     */
    private int OrgID;
    private String OrgName;
    private String DeptName;
    private String GangWei;
    private String Email;
    private String Phone;
    /**
     * Phone and Mobile are two independent strings, and Email, Birthday and the addresses are held
     * as text with no format check.
     */
    private String Mobile;
    private String Culturedegree;
    private String Birthday;
    private String Birthaddress;
    private String Address;
    private int DepartmentID;

    public int getUserID() {
        return UserID;
    }

    public String getName() {
        return Name;
    }

    public int getEmployeeID() {
        return EmployeeID;
    }

    public int getOrgID() {
        return OrgID;
    }

    public String getOrgName() {
        return OrgName;
    }

    public String getDeptName() {
        return DeptName;
    }

    public String getGangWei() {
        return GangWei;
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

    public int getDepartmentID() {
        return DepartmentID;
    }
}
