/*
 * Serializable record of one travel application. It records who applies (employee ID, name and
 * Gangwei), when (start and end times as strings, with Days as a float), where and why, and the
 * pre-paid and expected amounts. It also carries message, bill, user-list, date and image values,
 * which have setters but no getters, so they can be written here but not read back through this
 * class.
 */
package jeez.pms.bean;

import java.io.Serializable;
import java.util.List;

public class TravelApply implements Serializable {
    private String Reason;
    private int TravelApplyID;
    private String EmployeeName;
    private int EmployeeID;
    private String Gangwei;
    /**
     * The start and end times are plain strings, so no format is checked or parsed here, and
     * nothing orders EndTime after StartTime.
     */
    private String StartTime;
    private String EndTime;
    /**
     * Days is a float, so fractional values such as 1.5 fit, but nothing here computes Days from
     * StartTime and EndTime.
     */
    private float Days;
    private String Location;
    /**
     * The amounts are floats with binary rounding (0.1 is not stored exactly), so sums of many
     * amounts can drift by small fractions.
     */
    private float PreAmount;
    private float ExpectedAmount;
    private String Description;
    private int MsgID;
    private int BillID;
    private String UserList;
    /**
     * setImages stores the caller's list reference rather than a copy, so later edits to that list
     * show through here.
     */
    private List<Accessory> Images;
    private String Date;

    public String getReason() {
        return Reason;
    }

    public void setReason(String Reason) {
        this.Reason = Reason;
    }

    public int getTravelApplyID() {
        return TravelApplyID;
    }

    public void setTravelApplyID(int TravelApplyID) {
        this.TravelApplyID = TravelApplyID;
    }

    public String getEmployeeName() {
        return EmployeeName;
    }

    public void setEmployeeName(String EmployeeName) {
        this.EmployeeName = EmployeeName;
    }

    public int getEmployeeID() {
        return EmployeeID;
    }

    public void setEmployeeID(int EmployeeID) {
        this.EmployeeID = EmployeeID;
    }

    public String getGangwei() {
        return Gangwei;
    }

    public void setGangwei(String Gangwei) {
        this.Gangwei = Gangwei;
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

    public float getDays() {
        return Days;
    }

    public void setDays(float Days) {
        this.Days = Days;
    }

    public String getLocation() {
        return Location;
    }

    public void setLocation(String Location) {
        this.Location = Location;
    }

    public float getPreAmount() {
        return PreAmount;
    }

    public void setPreAmount(float PreAmount) {
        this.PreAmount = PreAmount;
    }

    public float getExpectedAmount() {
        return ExpectedAmount;
    }

    public void setExpectedAmount(float ExpectedAmount) {
        this.ExpectedAmount = ExpectedAmount;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    /**
     * MsgID, BillID, UserList, Images and Date are write-only in this class: each has a setter and
     * no getter.
     */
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

    public void setDate(String Date) {
        this.Date = Date;
    }
}
