/*
 * Serializable counterpart of Affix with display fields. Organisation and department names sit
 * beside their ids, and Amount is text rather than a float. All fields except Images have both a
 * getter and a setter, while Images can only be read. The type id is named TypeID here instead of
 * Type.
 */
package jeez.pms.bean;

import java.io.Serializable;
import java.util.List;

public class AffixViewModel implements Serializable {
    private int AproveStatusID;
    private String MessageID;
    private boolean IsDealed;
    private int AffixID;
    private String Subject;
    private int OrgID;
    private int DeptID;
    private int TypeID;
    /**
     * Kept as a String, so formatting such as decimal places is fixed by whoever sets it.
     * Converting from Affix's float needs an explicit choice; for example, String.valueOf(12.5f)
     * gives "12.5".
     */
    private String Amount;
    private String Time;
    private String Numner;
    private int BusinessTypeID;
    /**
     * Nothing in this class writes Images, so it starts as null, and callers of getImages should
     * allow for null.
     */
    private List<Accessory> Images;
    private String OrgName;
    /**
     * OrgName and DeptName are text kept beside OrgID and DeptID. Setting one member of a pair
     * does not update the other, so the caller must keep both pairs in step.
     */
    private String DeptName;
    private String Remark;
    private int ID;

    public int getAproveStatusID() {
        return AproveStatusID;
    }

    public void setAproveStatusID(int AproveStatusID) {
        this.AproveStatusID = AproveStatusID;
    }

    public String getMessageID() {
        return MessageID;
    }

    public void setMessageID(String MessageID) {
        this.MessageID = MessageID;
    }

    public boolean getIsDealed() {
        return IsDealed;
    }

    public void setIsDealed(boolean IsDealed) {
        this.IsDealed = IsDealed;
    }

    public int getAffixID() {
        return AffixID;
    }

    public void setAffixID(int AffixID) {
        this.AffixID = AffixID;
    }

    public String getSubject() {
        return Subject;
    }

    public void setSubject(String Subject) {
        this.Subject = Subject;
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

    public int getTypeID() {
        return TypeID;
    }

    public void setTypeID(int TypeID) {
        this.TypeID = TypeID;
    }

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String Amount) {
        this.Amount = Amount;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String Time) {
        this.Time = Time;
    }

    public String getNumner() {
        return Numner;
    }

    public void setNumner(String Numner) {
        this.Numner = Numner;
    }

    public int getBusinessTypeID() {
        return BusinessTypeID;
    }

    public void setBusinessTypeID(int BusinessTypeID) {
        this.BusinessTypeID = BusinessTypeID;
    }

    public List<Accessory> getImages() {
        return Images;
    }

    public String getOrgName() {
        return OrgName;
    }

    public void setOrgName(String OrgName) {
        this.OrgName = OrgName;
    }

    public String getDeptName() {
        return DeptName;
    }

    public void setDeptName(String DeptName) {
        this.DeptName = DeptName;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String Remark) {
        this.Remark = Remark;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }
}
