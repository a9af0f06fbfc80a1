/*
 * Gathers everything a scanned code resolves to in one flat object: the scan itself (code type,
 * code, bill, time, employee coordinates), the route point and line, the equipment and its
 * inspection items, a house, a device with its status and service data, and a customer with
 * contact details. Only the employee coordinates are settable. Every other field has a getter only
 * and can be filled only reflectively or by deserialization. Fields left unfilled stay 0, 0.0 or
 * null, which callers cannot tell apart from real zero values.
 */
package jeez.pms.bean;

import java.io.Serializable;
import java.util.List;

public class ScanEntity implements Serializable {
    /**
     * CodeType, Type and BusinessType are plain ints with no range checks here; each is 0 until
     * filled.
     */
    private int CodeType;
    private String ScanCode;
    private int ScanBillID;
    private String ShowNum;
    private int EquipID;
    private int Type;
    /**
     * EmpLongitude and EmpLatitude are kept apart from the Longitude and Latitude further down.
     * Both pairs are doubles defaulting to 0.0, which a reader cannot tell apart from a real zero
     * coordinate.
     */
    private double EmpLongitude;
    private double EmpLatitude;
    private int PointID;
    private String LineName;
    private String PointName;
    private String Address;
    private String ScanTime;
    private String EquipName;
    /**
     * Items has the nested ItemList type below; a null Items means no list was filled, which
     * differs from an empty List.
     */
    private ItemList Items;
    private double Longitude;
    private double Latitude;
    private int PointItemID;
    private String LineID;
    private String HouseNum;
    private int HouseID;
    private int DeviceID;
    private String DeviceName;
    private String DeviceType;
    private String Organization;
    private String Number;
    private String RunStatus;
    private String Employee;
    private String LastCheckDate;
    private int BusinessType;
    private String InstallUnit;
    /**
     * LimitYear and LastCheckDate are Strings, so comparing or calculating with them needs parsing
     * first.
     */
    private String LimitYear;
    private int CustomerPhotoID;
    private int CustomerID;
    private String ClientCode;
    private String CustomerOrg;
    private String Customertype;
    private String CustomerName;
    private String CustomerEmail;
    private String CustomerPhone;
    private String CustomerMobile;
    /**
     * SexID is an int with no range check; it is 0 until filled.
     */
    private int SexID;

    public int getCodeType() {
        return CodeType;
    }

    public String getScanCode() {
        return ScanCode;
    }

    public int getScanBillID() {
        return ScanBillID;
    }

    public String getShowNum() {
        return ShowNum;
    }

    public int getEquipID() {
        return EquipID;
    }

    public int getType() {
        return Type;
    }

    public double getEmpLongitude() {
        return EmpLongitude;
    }

    public void setEmpLongitude(double EmpLongitude) {
        this.EmpLongitude = EmpLongitude;
    }

    public double getEmpLatitude() {
        return EmpLatitude;
    }

    public void setEmpLatitude(double EmpLatitude) {
        this.EmpLatitude = EmpLatitude;
    }

    public int getPointID() {
        return PointID;
    }

    public String getLineName() {
        return LineName;
    }

    public String getPointName() {
        return PointName;
    }

    public String getAddress() {
        return Address;
    }

    public String getScanTime() {
        return ScanTime;
    }

    public String getEquipName() {
        return EquipName;
    }

    public ItemList getItems() {
        return Items;
    }

    public double getLongitude() {
        return Longitude;
    }

    public double getLatitude() {
        return Latitude;
    }

    public int getPointItemID() {
        return PointItemID;
    }

    public String getLineID() {
        return LineID;
    }

    public String getHouseNum() {
        return HouseNum;
    }

    public int getHouseID() {
        return HouseID;
    }

    public int getDeviceID() {
        return DeviceID;
    }

    public String getDeviceName() {
        return DeviceName;
    }

    public String getDeviceType() {
        return DeviceType;
    }

    public String getOrganization() {
        return Organization;
    }

    public String getNumber() {
        return Number;
    }

    public String getRunStatus() {
        return RunStatus;
    }

    public String getEmployee() {
        return Employee;
    }

    public String getLastCheckDate() {
        return LastCheckDate;
    }

    public int getBusinessType() {
        return BusinessType;
    }

    public String getInstallUnit() {
        return InstallUnit;
    }

    public String getLimitYear() {
        return LimitYear;
    }

    public int getCustomerPhotoID() {
        return CustomerPhotoID;
    }

    public int getCustomerID() {
        return CustomerID;
    }

    public String getClientCode() {
        return ClientCode;
    }

    public String getCustomerOrg() {
        return CustomerOrg;
    }

    public String getCustomertype() {
        return Customertype;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    public String getCustomerEmail() {
        return CustomerEmail;
    }

    public String getCustomerPhone() {
        return CustomerPhone;
    }

    public String getCustomerMobile() {
        return CustomerMobile;
    }

    public int getSexID() {
        return SexID;
    }

    /**
     * ItemList is static and Serializable, so serializing a ScanEntity also writes its items. For
     * that to succeed, the InspectionItem entries and the list's own class must be serializable
     * too.
     */
    public static class ItemList implements Serializable {
        private List<InspectionItem> List;

        public List<InspectionItem> getList() {
            return List;
        }

        public void setList(List<InspectionItem> List) {
            this.List = List;
        }
    }
}
