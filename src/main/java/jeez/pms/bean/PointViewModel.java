/*
 * Describes one route point by scan code, line, show number, equipment, name, address, type, ID,
 * house and due time. Every field is read-only, so values can be filled only reflectively.
 */
package jeez.pms.bean;

public class PointViewModel {
    private String ScanCode;
    private String LineName;
    private String ShowNo;
    private int EquipID;
    private String Name;
    private String Address;
    private int TY;
    private int PointID;
    private String ST;
    private int PI;
    /**
     * HouseID is a String while House is an int, so the two cannot be compared without conversion.
     */
    private String HouseID;
    private int House;

    public String getScanCode() {
        return ScanCode;
    }

    public String getLineName() {
        return LineName;
    }

    public String getShowNo() {
        return ShowNo;
    }

    public int getEquipID() {
        return EquipID;
    }

    public String getName() {
        return Name;
    }

    public String getAddress() {
        return Address;
    }

    public int getTY() {
        return TY;
    }

    public int getPointID() {
        return PointID;
    }

    public String getST() {
        return ST;
    }

    public int getPI() {
        return PI;
    }

    public String getHouseID() {
        return HouseID;
    }

    public int getHouse() {
        return House;
    }
}
