/*
 * Records one CheckWork entry: type, memo, employee, approval status, result, organization, date,
 * case text, submit flag, message id, bill number, user list and images. Some fields are both read
 * and written (Memo, Result, OrgNumber, Type, Date, Case, IsSubmit, MsgID, BillNo). Others are
 * read-only (TypeName, EmployeeID, AproveStatusID, _id) or write-only (OrgName, UserList, Images).
 * It is Serializable without a serialVersionUID.
 */
package jeez.pms.bean;

import java.io.Serializable;
import java.util.List;

public class CheckWork implements Serializable {
    /**
     * Has no setter, so setType changes the number without updating this name.
     */
    private String TypeName;
    private String Memo;
    private int EmployeeID;
    /**
     * Is read-only and reads 0 unless filled by means other than these methods.
     */
    private int AproveStatusID;
    private String Result;
    private String OrgNumber;
    private int Type;
    private String Date;
    private String Case;
    /**
     * Is a Boolean object, so it has three states: true, false, and null when unset. Unboxing null
     * into a boolean throws NullPointerException.
     */
    private Boolean IsSubmit;
    /**
     * Is a read-only string id, held apart from MsgID and BillNo.
     */
    private String _id;
    private String OrgName;
    private int MsgID;
    private String BillNo;
    private String UserList;
    /**
     * setImages stores the caller's list reference, so later edits to that list appear here.
     */
    private List<Accessory> Images;

    public String getTypeName() {
        return TypeName;
    }

    public String getMemo() {
        return Memo;
    }

    public void setMemo(String Memo) {
        this.Memo = Memo;
    }

    public int getEmployeeID() {
        return EmployeeID;
    }

    public int getAproveStatusID() {
        return AproveStatusID;
    }

    public String getResult() {
        return Result;
    }

    public void setResult(String Result) {
        this.Result = Result;
    }

    public String getOrgNumber() {
        return OrgNumber;
    }

    public void setOrgNumber(String OrgNumber) {
        this.OrgNumber = OrgNumber;
    }

    public int getType() {
        return Type;
    }

    public void setType(int Type) {
        this.Type = Type;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String Date) {
        this.Date = Date;
    }

    public String getCase() {
        return Case;
    }

    public void setCase(String Case) {
        this.Case = Case;
    }

    public Boolean getIsSubmit() {
        return IsSubmit;
    }

    public void setIsSubmit(Boolean IsSubmit) {
        this.IsSubmit = IsSubmit;
    }

    public String get_id() {
        return _id;
    }

    public void setOrgName(String OrgName) {
        this.OrgName = OrgName;
    }

    public int getMsgID() {
        return MsgID;
    }

    public void setMsgID(int MsgID) {
        this.MsgID = MsgID;
    }

    public String getBillNo() {
        return BillNo;
    }

    public void setBillNo(String BillNo) {
        this.BillNo = BillNo;
    }

    public void setUserList(String UserList) {
        this.UserList = UserList;
    }

    public void setImages(List<Accessory> Images) {
        this.Images = Images;
    }
}
