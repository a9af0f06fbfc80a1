/*
 * Read-only work item; its only writable field is ItemXml, which also serves as its string form.
 */
package jeez.pms.bean;

public class MyWorkItem {
    /**
     * Several flags here, such as IsCommunicate, ReadOnly, IsQD and CanAlterContact, are ints
     * rather than booleans, so they start at 0 and accept any int value.
     */
    private int ContentType;
    private int IsCommunicate;
    private int ReadOnly;
    private int IsQD;
    private String Date;
    private int TemporaryID;
    private int GroupType;
    private int SexID;
    private String DeptName;
    private int CanAlterContact;
    private String Subject;
    private boolean IsSave;
    private String Sender;
    private int EmployeeID;
    /**
     * BillID is a String, while MsgID and EmployeeID are ints.
     */
    private String BillID;
    private int MsgID;
    private String ItemXml;

    public int getContentType() {
        return ContentType;
    }

    public int getIsCommunicate() {
        return IsCommunicate;
    }

    public int getReadOnly() {
        return ReadOnly;
    }

    public int getIsQD() {
        return IsQD;
    }

    public String getDate() {
        return Date;
    }

    public int getTemporaryID() {
        return TemporaryID;
    }

    public int getGroupType() {
        return GroupType;
    }

    public int getSexID() {
        return SexID;
    }

    public String getDeptName() {
        return DeptName;
    }

    public int getCanAlterContact() {
        return CanAlterContact;
    }

    public String getSubject() {
        return Subject;
    }

    public boolean isIsSave() {
        return IsSave;
    }

    public String getSender() {
        return Sender;
    }

    public int getEmployeeID() {
        return EmployeeID;
    }

    public String getBillID() {
        return BillID;
    }

    public int getMsgID() {
        return MsgID;
    }

    public String getItemXml() {
        return ItemXml;
    }

    public void setItemXml(String ItemXml) {
        this.ItemXml = ItemXml;
    }

    /**
     * Returns ItemXml unchanged, so an unset item yields null; in string concatenation Java then
     * uses the text null, so "x" + item gives "xnull".
     */
    @Override
    public String toString() {
        return ItemXml;
    }
}
