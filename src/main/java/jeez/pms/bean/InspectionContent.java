/*
 * Mutable record of one inspection at a point: who checked it, on which bill and line, the
 * equipment, scan code, date and remark, GPS coordinates, and a list of per-item results. Most
 * fields have both a getter and a setter. Line item ID, line ID, point ID, point name and point
 * address can only be set. Numeric fields default to 0, and strings and the result list default to
 * null until set.
 */
package jeez.pms.bean;

import java.util.ArrayList;

public class InspectionContent {
    /**
     * Kept as an int rather than a boolean, so callers decide which values mean checked.
     */
    private int IsChecked;
    private int ShowNo;
    private int EquipID;
    private int Type;
    private String GoalName;
    private int BillID;
    private String LineName;
    private int UserID;
    private int PI;
    private String ScanCode;
    private String Date;
    private String Remark;
    /**
     * The setter stores the caller's list reference and the getter returns that same list. Edits
     * made through either side therefore show up in both.
     */
    private ArrayList<InspectionContentResult> InspectionContentResults;
    /**
     * Longitude and latitude are plain doubles, both 0.0 until set. This means a location at zero
     * cannot be told apart from a missing location here.
     */
    private double Longitude;
    private double Latitude;
    private int LineItemID;
    /**
     * LineID is a string while LineItemID and PointID are ints, so values of these IDs cannot be
     * compared without conversion.
     */
    private String LineID;
    private int PointID;
    private String PointName;
    private String PointAddress;

    public int getIsChecked() {
        return IsChecked;
    }

    public void setIsChecked(int IsChecked) {
        this.IsChecked = IsChecked;
    }

    public int getShowNo() {
        return ShowNo;
    }

    public void setShowNo(int ShowNo) {
        this.ShowNo = ShowNo;
    }

    public int getEquipID() {
        return EquipID;
    }

    public void setEquipID(int EquipID) {
        this.EquipID = EquipID;
    }

    public int getType() {
        return Type;
    }

    public void setType(int Type) {
        this.Type = Type;
    }

    public String getGoalName() {
        return GoalName;
    }

    public void setGoalName(String GoalName) {
        this.GoalName = GoalName;
    }

    public int getBillID() {
        return BillID;
    }

    public void setBillID(int BillID) {
        this.BillID = BillID;
    }

    public String getLineName() {
        return LineName;
    }

    public void setLineName(String LineName) {
        this.LineName = LineName;
    }

    public int getUserID() {
        return UserID;
    }

    public void setUserID(int UserID) {
        this.UserID = UserID;
    }

    public int getPI() {
        return PI;
    }

    public void setPI(int PI) {
        this.PI = PI;
    }

    public String getScanCode() {
        return ScanCode;
    }

    public void setScanCode(String ScanCode) {
        this.ScanCode = ScanCode;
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

    public ArrayList<InspectionContentResult> getInspectionContentResults() {
        return InspectionContentResults;
    }

    public void setInspectionContentResults(ArrayList<InspectionContentResult> InspectionContentResults) {
        this.InspectionContentResults = InspectionContentResults;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double Longitude) {
        this.Longitude = Longitude;
    }

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double Latitude) {
        this.Latitude = Latitude;
    }

    public void setLineItemID(int LineItemID) {
        this.LineItemID = LineItemID;
    }

    public void setLineID(String LineID) {
        this.LineID = LineID;
    }

    public void setPointID(int PointID) {
        this.PointID = PointID;
    }

    public void setPointName(String PointName) {
        this.PointName = PointName;
    }

    public void setPointAddress(String PointAddress) {
        this.PointAddress = PointAddress;
    }
}
