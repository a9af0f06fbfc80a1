/*
 * One point of a free inspection. It holds the point item, equipment, area and house references,
 * the point's name and address, scan codes, and the applicable Standards. It also holds what is
 * added for the point: images, a remark, a user ID and a date. Point details are read-only here,
 * while images, remark, user ID and date can only be set; Standards can be both read and set.
 */
package jeez.pms.bean;

import java.util.List;

public class InspectionPointFree {
    private int DataId;
    private List<Accessory> Images;
    private String Remark;
    private int UserID;
    /**
     * PointItemID, EquipID and HouseID are strings, while DataId and UserID are ints.
     */
    private String PointItemID;
    private String EquipID;
    private String PointAddress;
    private String PointName;
    private String HouseNumber;
    private String HouseID;
    private String House;
    /**
     * Type is an int, so callers decide which value marks which kind of point.
     */
    private int Type;
    /**
     * Equipment and area each keep their own scan code and name, so one point can carry both sets.
     */
    private String EquipScanCode;
    private String EquipName;
    private String AreaScanCode;
    private String AreaName;
    private Standards Standards;
    private String Date;

    public int getDataId() {
        return DataId;
    }

    public void setImages(List<Accessory> Images) {
        this.Images = Images;
    }

    public void setRemark(String Remark) {
        this.Remark = Remark;
    }

    public void setUserID(int UserID) {
        this.UserID = UserID;
    }

    public String getPointItemID() {
        return PointItemID;
    }

    public String getEquipID() {
        return EquipID;
    }

    public String getPointAddress() {
        return PointAddress;
    }

    public String getPointName() {
        return PointName;
    }

    public String getHouseNumber() {
        return HouseNumber;
    }

    public String getHouseID() {
        return HouseID;
    }

    public String getHouse() {
        return House;
    }

    public int getType() {
        return Type;
    }

    public String getEquipScanCode() {
        return EquipScanCode;
    }

    public String getEquipName() {
        return EquipName;
    }

    public String getAreaScanCode() {
        return AreaScanCode;
    }

    public String getAreaName() {
        return AreaName;
    }

    public Standards getStandards() {
        return Standards;
    }

    public void setStandards(Standards Standards) {
        this.Standards = Standards;
    }

    public void setDate(String Date) {
        this.Date = Date;
    }
}
