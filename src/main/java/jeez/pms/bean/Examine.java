/*
 * Holds one examination record with its item details, images and submission data. It is
 * Serializable, so writing it also needs Details, the Images list and each Accessory in that list
 * to be serializable whenever they are non-null. Access is uneven: NatureID, ReformType,
 * AxamineName, IsSubmit, Images and UserList have setters but no getters, while
 * InvestiCheckReformPyID, ExamineNumber, OrgName, ExamineObjectType, Content and ApproveStatusID
 * have getters but no setters.
 */
package jeez.pms.bean;

import java.io.Serializable;
import java.util.List;

public class Examine implements Serializable {
    /**
     * _id and ID are two separate String identifiers, and InvestiCheckReformPyID, InvestiCheckPyID
     * and MsgID are further ints; none is derived from another.
     */
    private String _id;
    private int InvestiCheckReformPyID;
    private int InvestiCheckPyID;
    private String ExamineNumber;
    private String AxamineObject;
    private String Date;
    private String OrgName;
    private String Memo;
    /**
     * IsPass and IsSubmit are independent flags, both false by default; isIsPass follows the
     * JavaBeans boolean getter form, which gives a property named isPass.
     */
    private boolean IsPass;
    /**
     * ExamineObjectType and Type are separate ints; only Type can be set through this class.
     */
    private int ExamineObjectType;
    private int Type;
    private ExamineDetails Details;
    private String Content;
    private int ApproveStatusID;
    private int MsgID;
    private String BillNo;
    private String ID;
    private int NatureID;
    private int ReformType;
    private String AxamineName;
    private boolean IsSubmit;
    /**
     * setImages stores the caller's list reference itself, so later changes to that list also
     * appear in this object.
     */
    private List<Accessory> Images;
    private String UserList;

    public String get_id() {
        return _id;
    }

    public int getInvestiCheckReformPyID() {
        return InvestiCheckReformPyID;
    }

    public int getInvestiCheckPyID() {
        return InvestiCheckPyID;
    }

    public void setInvestiCheckPyID(int InvestiCheckPyID) {
        this.InvestiCheckPyID = InvestiCheckPyID;
    }

    public String getExamineNumber() {
        return ExamineNumber;
    }

    public String getAxamineObject() {
        return AxamineObject;
    }

    public void setAxamineObject(String AxamineObject) {
        this.AxamineObject = AxamineObject;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String Date) {
        this.Date = Date;
    }

    public String getOrgName() {
        return OrgName;
    }

    public String getMemo() {
        return Memo;
    }

    public void setMemo(String Memo) {
        this.Memo = Memo;
    }

    public boolean isIsPass() {
        return IsPass;
    }

    public void setIsPass(boolean IsPass) {
        this.IsPass = IsPass;
    }

    public int getExamineObjectType() {
        return ExamineObjectType;
    }

    public int getType() {
        return Type;
    }

    public void setType(int Type) {
        this.Type = Type;
    }

    public ExamineDetails getDetails() {
        return Details;
    }

    public void setDetails(ExamineDetails Details) {
        this.Details = Details;
    }

    public String getContent() {
        return Content;
    }

    public int getApproveStatusID() {
        return ApproveStatusID;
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

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setNatureID(int NatureID) {
        this.NatureID = NatureID;
    }

    public void setReformType(int ReformType) {
        this.ReformType = ReformType;
    }

    public void setAxamineName(String AxamineName) {
        this.AxamineName = AxamineName;
    }

    public void setIsSubmit(boolean IsSubmit) {
        this.IsSubmit = IsSubmit;
    }

    public void setImages(List<Accessory> Images) {
        this.Images = Images;
    }

    public void setUserList(String UserList) {
        this.UserList = UserList;
    }
}
