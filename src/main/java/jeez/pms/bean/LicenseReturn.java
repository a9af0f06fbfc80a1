/*
 * Holds one license return: the license name, type and ID, the person returning it and their
 * department, the recipient and the receiving department, each as a name plus an int ID, with
 * date, remark and attachments. Every field except UserList and Images has both getter and setter;
 * those two are set but not read back here. Unlike LicenseBorrow, it does not implement
 * Serializable and has no return flag, message ID or record ID.
 */
package jeez.pms.bean;

import java.util.List;

public class LicenseReturn {
    private String Licensename;
    private int Licenseid;
    private String Licensetype;
    /**
     * Returnperson and ReturnpersonId are independent fields; calling one setter leaves the other
     * unchanged, so callers set both.
     */
    private String Returnperson;
    private int ReturnpersonId;
    private String Returndept;
    private int ReturndeptId;
    /**
     * Recipient and the receiving department follow the same name-plus-ID rule.
     */
    private String Recipient;
    private int RecipientId;
    private String Receivedept;
    private int ReceivedeptId;
    /**
     * Date is kept as an unparsed string.
     */
    private String Date;
    private String Remark;
    private String UserList;
    /**
     * Images is held by reference, so later edits to the passed list show through.
     */
    private List<Accessory> Images;

    public String getLicensename() {
        return Licensename;
    }

    public void setLicensename(String Licensename) {
        this.Licensename = Licensename;
    }

    public int getLicenseid() {
        return Licenseid;
    }

    public void setLicenseid(int Licenseid) {
        this.Licenseid = Licenseid;
    }

    public String getLicensetype() {
        return Licensetype;
    }

    public void setLicensetype(String Licensetype) {
        this.Licensetype = Licensetype;
    }

    public String getReturnperson() {
        return Returnperson;
    }

    public void setReturnperson(String Returnperson) {
        this.Returnperson = Returnperson;
    }

    public int getReturnpersonId() {
        return ReturnpersonId;
    }

    public void setReturnpersonId(int ReturnpersonId) {
        this.ReturnpersonId = ReturnpersonId;
    }

    public String getReturndept() {
        return Returndept;
    }

    public void setReturndept(String Returndept) {
        this.Returndept = Returndept;
    }

    public int getReturndeptId() {
        return ReturndeptId;
    }

    public void setReturndeptId(int ReturndeptId) {
        this.ReturndeptId = ReturndeptId;
    }

    public String getRecipient() {
        return Recipient;
    }

    public void setRecipient(String Recipient) {
        this.Recipient = Recipient;
    }

    public int getRecipientId() {
        return RecipientId;
    }

    public void setRecipientId(int RecipientId) {
        this.RecipientId = RecipientId;
    }

    public String getReceivedept() {
        return Receivedept;
    }

    public void setReceivedept(String Receivedept) {
        this.Receivedept = Receivedept;
    }

    public int getReceivedeptId() {
        return ReceivedeptId;
    }

    public void setReceivedeptId(int ReceivedeptId) {
        this.ReceivedeptId = ReceivedeptId;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String Date) {
        this.Date = Date;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String Remark) {
        this.Remark = Remark;
    }

    public void setUserList(String UserList) {
        this.UserList = UserList;
    }

    public void setImages(List<Accessory> Images) {
        this.Images = Images;
    }
}
