/*
 * Inspection record holding IDs, GPS position, goal name, images, line, user, show number, scan
 * code, date, remark, type and a list of results. ID and goal name can only be read, Longitude and
 * Latitude can be read and written, and the remaining fields can only be set. It covers much of
 * the same data as InspectionContent, but calls the line field Line and the result list Results.
 */
package jeez.pms.bean;

import java.util.ArrayList;
import java.util.List;

public class InspectionContentModel {
    private int ID;
    private double Longitude;
    private double Latitude;
    private String GoalName;
    private List<Accessory> Images;
    private int BillID;
    private String Line;
    private int UserID;
    private int Pi;
    private int ShowNo;
    private String ScanCode;
    private String Date;
    private String Remark;
    private int Type;
    /**
     * Typed as ArrayList, so callers must pass an ArrayList rather than any List. The setter keeps
     * the reference it is given.
     */
    private ArrayList<InspectionContentResult> Results;

    public int getID() {
        return ID;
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

    public String getGoalName() {
        return GoalName;
    }

    public void setImages(List<Accessory> Images) {
        this.Images = Images;
    }

    public void setBillID(int BillID) {
        this.BillID = BillID;
    }

    public void setLine(String Line) {
        this.Line = Line;
    }

    public void setUserID(int UserID) {
        this.UserID = UserID;
    }

    public void setPi(int Pi) {
        this.Pi = Pi;
    }

    public void setShowNo(int ShowNo) {
        this.ShowNo = ShowNo;
    }

    public void setScanCode(String ScanCode) {
        this.ScanCode = ScanCode;
    }

    public void setDate(String Date) {
        this.Date = Date;
    }

    public void setRemark(String Remark) {
        this.Remark = Remark;
    }

    public void setType(int Type) {
        this.Type = Type;
    }

    public void setResults(ArrayList<InspectionContentResult> Results) {
        this.Results = Results;
    }
}
