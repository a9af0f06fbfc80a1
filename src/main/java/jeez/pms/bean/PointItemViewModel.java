/*
 * Carries one inspection item of a route point as a flat row, joining item values (type, name,
 * description, result, attachments) with the point's keys, coordinates and bill ID. Only
 * RouteResult, Type, AccList, ItemID, ItemDes, Name, IsM, RV and RecordNum have setters. The point
 * and bill fields have getters only and can be filled only reflectively or by deserialization.
 */
package jeez.pms.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One inspection item of one point of a route bill, with its point: ID is the point's place in the
 * route (the line's list item ID), PointShowNo/EQID/PointTY key the point, Name/Type/IsM/RV are the
 * item's. Name is the item's name; the point's own name, address, time and line are PointName,
 * PointAddress, ST and LineName.
 */
public class PointItemViewModel implements Serializable {
    private String RouteResult;
    private String ActValue;
    private String Type;
    /**
     * setAccList stores the caller's list reference uncopied, so later edits to that list show in
     * this item; AccessoriesID has no setter.
     */
    private List<Accessory> AccList;
    private int AccessoriesID;
    private int ItemID;
    private String ItemDes;
    private String Name;
    /**
     * The getter is named isIsM, so JavaBeans introspection exposes this boolean as the property
     * isM; it is false until set.
     */
    private boolean IsM;
    private String RV;
    private String GoalName;
    private int ID;
    private int PointTY;
    /**
     * IsChecked is an int rather than a boolean and is 0 until filled; the class gives no meaning
     * to other values.
     */
    private int IsChecked;
    /**
     * Longitude and Latitude are a separate pair from PointLongitude and PointLatitude below. Both
     * pairs default to 0.0, which a reader cannot tell apart from a real zero coordinate.
     */
    private double Longitude;
    private double Latitude;
    private String Remark;
    private String RecordNum;
    private double PointLongitude;
    private double PointLatitude;
    private String GoalScanCode;
    private int EQID;
    /**
     * PointShowNo is an int here, while PointViewModel keeps ShowNo as a String.
     */
    private int PointShowNo;
    private int BillID;
    private String PointID;
    private String PointName;
    private String PointAddress;
    private String LineName;
    /** when the point is due, "yyyy-MM-dd HH:mm:ss" */
    private String ST;
    /**
     * PI is an int with a getter only, 0 until filled.
     */
    private int PI;

    public void setRouteResult(String RouteResult) {
        this.RouteResult = RouteResult;
    }

    public String getRouteResult() {
        return RouteResult;
    }

    public String getActValue() {
        return ActValue;
    }

    public String getType() {
        return Type;
    }

    public void setType(String Type) {
        this.Type = Type;
    }

    public List<Accessory> getAccList() {
        return AccList;
    }

    public void setAccList(List<Accessory> AccList) {
        this.AccList = AccList;
    }

    public int getAccessoriesID() {
        return AccessoriesID;
    }

    public int getItemID() {
        return ItemID;
    }

    public void setItemID(int ItemID) {
        this.ItemID = ItemID;
    }

    public String getItemDes() {
        return ItemDes;
    }

    public void setItemDes(String ItemDes) {
        this.ItemDes = ItemDes;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public boolean isIsM() {
        return IsM;
    }

    public void setIsM(boolean IsM) {
        this.IsM = IsM;
    }

    public String getRV() {
        return RV;
    }

    public void setRV(String RV) {
        this.RV = RV;
    }

    public String getGoalName() {
        return GoalName;
    }

    public int getID() {
        return ID;
    }

    public int getPointTY() {
        return PointTY;
    }

    public int getIsChecked() {
        return IsChecked;
    }

    public double getLongitude() {
        return Longitude;
    }

    public double getLatitude() {
        return Latitude;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRecordNum(String RecordNum) {
        this.RecordNum = RecordNum;
    }

    public double getPointLongitude() {
        return PointLongitude;
    }

    public double getPointLatitude() {
        return PointLatitude;
    }

    public String getGoalScanCode() {
        return GoalScanCode;
    }

    public int getEQID() {
        return EQID;
    }

    public int getPointShowNo() {
        return PointShowNo;
    }

    public int getBillID() {
        return BillID;
    }

    public String getPointID() {
        return PointID;
    }

    public String getPointName() {
        return PointName;
    }

    public String getPointAddress() {
        return PointAddress;
    }

    public String getLineName() {
        return LineName;
    }

    public String getST() {
        return ST;
    }

    public int getPI() {
        return PI;
    }
}
