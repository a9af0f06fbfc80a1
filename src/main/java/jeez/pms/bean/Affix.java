/*
 * Carries one affix record with its accessory images as a plain bean that, unlike AffixViewModel,
 * is not Serializable. Several fields can only be read through this class and two can only be
 * written. Amount is a float here but a String in AffixViewModel. The type id is called Type here
 * but TypeID there, so copying between the two classes needs a conversion.
 */
package jeez.pms.bean;

import java.util.List;

public class Affix {
    private String Subject;
    private String Remark;
    /**
     * AffixID and ID are separate ints. ID has no setter in this class and starts at 0.
     */
    private int AffixID;
    private int ID;
    private String Time;
    private int OrgID;
    private int DeptID;
    /**
     * Held as a float, so a value such as 0.1 is stored inexactly. Text from a form must be parsed
     * before it is set.
     */
    private float Amount;
    private int BusinessTypeID;
    private int Type;
    private String MessageID;
    private int AccessoriesID;
    private boolean IsDealed;
    private String Numner;
    /**
     * UserList and Images have setters but no getters here, so within this class they can be
     * written but not read back.
     */
    private String UserList;
    private List<Accessory> Images;
    private int AproveStatusID;

    public String getSubject() {
        return Subject;
    }

    public void setSubject(String Subject) {
        this.Subject = Subject;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String Remark) {
        this.Remark = Remark;
    }

    public int getAffixID() {
        return AffixID;
    }

    public void setAffixID(int AffixID) {
        this.AffixID = AffixID;
    }

    public int getID() {
        return ID;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String Time) {
        this.Time = Time;
    }

    public int getOrgID() {
        return OrgID;
    }

    public void setOrgID(int OrgID) {
        this.OrgID = OrgID;
    }

    public int getDeptID() {
        return DeptID;
    }

    public void setDeptID(int DeptID) {
        this.DeptID = DeptID;
    }

    public float getAmount() {
        return Amount;
    }

    public void setAmount(float Amount) {
        this.Amount = Amount;
    }

    public int getBusinessTypeID() {
        return BusinessTypeID;
    }

    public void setBusinessTypeID(int BusinessTypeID) {
        this.BusinessTypeID = BusinessTypeID;
    }

    public int getType() {
        return Type;
    }

    public void setType(int Type) {
        this.Type = Type;
    }

    public String getMessageID() {
        return MessageID;
    }

    public void setMessageID(String MessageID) {
        this.MessageID = MessageID;
    }

    public int getAccessoriesID() {
        return AccessoriesID;
    }

    public boolean isIsDealed() {
        return IsDealed;
    }

    public String getNumner() {
        return Numner;
    }

    public void setNumner(String Numner) {
        this.Numner = Numner;
    }

    public void setUserList(String UserList) {
        this.UserList = UserList;
    }

    public void setImages(List<Accessory> Images) {
        this.Images = Images;
    }

    public int getAproveStatusID() {
        return AproveStatusID;
    }
}
