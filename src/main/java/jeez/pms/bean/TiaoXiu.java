/*
 * Serializable record for one employee: WhyTiaoXiu, SQDate, start and end times, Hours, TiaoxiuID
 * and EmployeeID, plus SourceRecords, Images, MsgID, BillID and a UserList string. The scalar
 * fields up to Hours have getters and setters. The lists, MsgID, BillID and UserList have setters
 * only.
 */
package jeez.pms.bean;

import java.io.Serializable;
import java.util.List;

public class TiaoXiu implements Serializable {
    private String WhyTiaoXiu;
    private int TiaoxiuID;
    private String EmployeeName;
    private String SQDate;
    private String StartTime;
    private String EndTime;
    private int EmployeeID;
    /**
     * Hours is a float set on its own; nothing derives it from StartTime and EndTime or from the
     * SourceRecords times.
     */
    private float Hours;
    /**
     * Java serialization of this object succeeds only if the concrete list and every element can
     * be serialized. SourceRecord implements Serializable, and the Accessory list needs the same.
     */
    private List<SourceRecord> SourceRecords;
    private int MsgID;
    private int BillID;
    private String UserList;
    private List<Accessory> Images;

    public String getWhyTiaoXiu() {
        return WhyTiaoXiu;
    }

    public void setWhyTiaoXiu(String WhyTiaoXiu) {
        this.WhyTiaoXiu = WhyTiaoXiu;
    }

    public int getTiaoxiuID() {
        return TiaoxiuID;
    }

    public void setTiaoxiuID(int TiaoxiuID) {
        this.TiaoxiuID = TiaoxiuID;
    }

    public String getEmployeeName() {
        return EmployeeName;
    }

    public void setEmployeeName(String EmployeeName) {
        this.EmployeeName = EmployeeName;
    }

    public String getSQDate() {
        return SQDate;
    }

    public void setSQDate(String SQDate) {
        this.SQDate = SQDate;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String StartTime) {
        this.StartTime = StartTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String EndTime) {
        this.EndTime = EndTime;
    }

    public int getEmployeeID() {
        return EmployeeID;
    }

    public void setEmployeeID(int EmployeeID) {
        this.EmployeeID = EmployeeID;
    }

    public float getHours() {
        return Hours;
    }

    public void setHours(float Hours) {
        this.Hours = Hours;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show through this object.
     */
    public void setSourceRecords(List<SourceRecord> SourceRecords) {
        this.SourceRecords = SourceRecords;
    }

    public void setMsgID(int MsgID) {
        this.MsgID = MsgID;
    }

    public void setBillID(int BillID) {
        this.BillID = BillID;
    }

    public void setUserList(String UserList) {
        this.UserList = UserList;
    }

    public void setImages(List<Accessory> Images) {
        this.Images = Images;
    }
}
