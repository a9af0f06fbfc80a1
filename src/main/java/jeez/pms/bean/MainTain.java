/*
 * Holds one maintenance bill: the archive it concerns, failure and maintenance content, start and
 * end dates, reason, company and amount, the employee, a type, approval status, images, materials
 * and submit state. Callers fill it through setters, then read it back; EmployeeName,
 * AproveStatusID, Kid and MaterialsList have getters only, so they keep their defaults unless
 * assigned by field access. Materials appear twice, as a List set by setMaterials and a Materials
 * object read by getMaterialsList; they are separate fields, so setting one does not change the
 * other.
 */
package jeez.pms.bean;

import java.io.Serializable;
import java.util.List;

public class MainTain implements Serializable {
    private Archives Archives;
    private String Failurecontent;
    private int EmployeeID;
    private int ID;
    private String BillNo;
    private String Date;
    private String Description;
    /**
     * StartDate and EndDate are unparsed strings; nothing checks that the end follows the start.
     */
    private String StartDate;
    private String EndDate;
    private String Reason;
    private String MaintianContent;
    private String MaintainCompany;
    /**
     * MaintainAmount is a string, so any arithmetic on it needs parsing by the caller.
     */
    private String MaintainAmount;
    private String EmployeeName;
    /**
     * The field shares its name with its type, so in expressions inside this class the simple name
     * Type means the field.
     */
    private Type Type;
    /**
     * AproveStatusID reads 0 unless assigned by field access, since no setter exists.
     */
    private int AproveStatusID;
    private int Kid;
    private int MsgID;
    /**
     * Image, Materials, UserList and IsSubmit have setters only, so nothing in this class reads
     * them back.
     */
    private List<Accessory> Image;
    private List<Material> Materials;
    private String UserList;
    private boolean IsSubmit;
    private Materials MaterialsList;

    public Archives getArchives() {
        return Archives;
    }

    public void setArchives(Archives Archives) {
        this.Archives = Archives;
    }

    public String getFailurecontent() {
        return Failurecontent;
    }

    public void setFailurecontent(String Failurecontent) {
        this.Failurecontent = Failurecontent;
    }

    public int getEmployeeID() {
        return EmployeeID;
    }

    public void setEmployeeID(int EmployeeID) {
        this.EmployeeID = EmployeeID;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getBillNo() {
        return BillNo;
    }

    public void setBillNo(String BillNo) {
        this.BillNo = BillNo;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String Date) {
        this.Date = Date;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public String getStartDate() {
        return StartDate;
    }

    public void setStartDate(String StartDate) {
        this.StartDate = StartDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String EndDate) {
        this.EndDate = EndDate;
    }

    public String getReason() {
        return Reason;
    }

    public void setReason(String Reason) {
        this.Reason = Reason;
    }

    public String getMaintianContent() {
        return MaintianContent;
    }

    public void setMaintianContent(String MaintianContent) {
        this.MaintianContent = MaintianContent;
    }

    public String getMaintainCompany() {
        return MaintainCompany;
    }

    public void setMaintainCompany(String MaintainCompany) {
        this.MaintainCompany = MaintainCompany;
    }

    public String getMaintainAmount() {
        return MaintainAmount;
    }

    public void setMaintainAmount(String MaintainAmount) {
        this.MaintainAmount = MaintainAmount;
    }

    public String getEmployeeName() {
        return EmployeeName;
    }

    public Type getType() {
        return Type;
    }

    public void setType(Type Type) {
        this.Type = Type;
    }

    public int getAproveStatusID() {
        return AproveStatusID;
    }

    public int getKid() {
        return Kid;
    }

    public int getMsgID() {
        return MsgID;
    }

    public void setMsgID(int MsgID) {
        this.MsgID = MsgID;
    }

    public void setImage(List<Accessory> Image) {
        this.Image = Image;
    }

    public void setMaterials(List<Material> Materials) {
        this.Materials = Materials;
    }

    public void setUserList(String UserList) {
        this.UserList = UserList;
    }

    public void setIsSubmit(boolean IsSubmit) {
        this.IsSubmit = IsSubmit;
    }

    public Materials getMaterialsList() {
        return MaterialsList;
    }
}
