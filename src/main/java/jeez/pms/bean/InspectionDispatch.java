/*
 * Serializable set of references for a dispatch from an inspection: the house as an int and,
 * separately, as a string ID; the equipment ID; and the scanned index, bill ID and point item ID.
 * Each field has a getter and a setter.
 */
package jeez.pms.bean;

import java.io.Serializable;

public class InspectionDispatch implements Serializable {
    /**
     * House and HouseID are independent fields of different types. Setting one leaves the other
     * unchanged, so callers keep them consistent themselves.
     */
    private int House;
    private int EquipID;
    private int ScanIdx;
    private int ScanBillID;
    private int ScanPointItemID;
    private String HouseID;

    public int getHouse() {
        return House;
    }

    public void setHouse(int House) {
        this.House = House;
    }

    public int getEquipID() {
        return EquipID;
    }

    public void setEquipID(int EquipID) {
        this.EquipID = EquipID;
    }

    public int getScanIdx() {
        return ScanIdx;
    }

    public void setScanIdx(int ScanIdx) {
        this.ScanIdx = ScanIdx;
    }

    public int getScanBillID() {
        return ScanBillID;
    }

    public void setScanBillID(int ScanBillID) {
        this.ScanBillID = ScanBillID;
    }

    public int getScanPointItemID() {
        return ScanPointItemID;
    }

    public void setScanPointItemID(int ScanPointItemID) {
        this.ScanPointItemID = ScanPointItemID;
    }

    public String getHouseID() {
        return HouseID;
    }

    public void setHouseID(String HouseID) {
        this.HouseID = HouseID;
    }
}
