/*
 * Department record with its own DeptID, number, name, type and pinyin, plus an organisation id,
 * name and number and a ParentID. Every field has a getter, and all except ParentID also have a
 * setter.
 */
package jeez.pms.bean;

public class Dept {
    private int DeptID;
    private String Number;
    private String Name;
    private int OrgID;
    /**
     * ParentID is a long while DeptID is an int, so comparing them widens DeptID. ParentID has a
     * getter and no setter.
     */
    private long ParentID;
    /**
     * A plain int with no mapping to names in this class.
     */
    private int Type;
    private String OrgName;
    private String OrgNumber;
    /**
     * Stored as given; nothing here derives it from Name.
     */
    private String Pinyin;

    public int getDeptID() {
        return DeptID;
    }

    public void setDeptID(int DeptID) {
        this.DeptID = DeptID;
    }

    public String getNumber() {
        return Number;
    }

    public void setNumber(String Number) {
        this.Number = Number;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public int getOrgID() {
        return OrgID;
    }

    public void setOrgID(int OrgID) {
        this.OrgID = OrgID;
    }

    public long getParentID() {
        return ParentID;
    }

    public int getType() {
        return Type;
    }

    public void setType(int Type) {
        this.Type = Type;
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

    public String getPinyin() {
        return Pinyin;
    }

    public void setPinyin(String Pinyin) {
        this.Pinyin = Pinyin;
    }
}
