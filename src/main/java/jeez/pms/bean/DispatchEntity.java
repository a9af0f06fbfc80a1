/*
 * Record describing a dispatch: OrgID, BuildingID, CommID and HouseID, type and large-type ids and
 * names, customer and contact, scan and equipment ids, deal case, images, appointment, user list,
 * level, repair type, dates, labour cost, materials and service employees. Every field has a
 * setter, and thirteen also have getters. Underscore-prefixed fields keep the underscore in their
 * accessor names, such as set_TypeID and get_TypeName.
 */
package jeez.pms.bean;

import java.util.List;

public class DispatchEntity {
    private int OrgID;
    private int BuildingID;
    private int CommID;
    private int HouseID;
    /**
     * _TypeID is setter-only while _TypeName is read/write. They are stored independently, so the
     * name read back need not match the id last set; the same holds for _LargeTypeID and
     * _LargeTypeName.
     */
    private int _TypeID;
    private String _TypeName;
    private int _LargeTypeID;
    private String _LargeTypeName;
    /**
     * HouseNumber and HouseID are independent fields.
     */
    private String HouseNumber;
    private int _CustomerID;
    private String _CustomerName;
    /**
     * ContactPhone (read/write) and the setter-only Contact are separate strings.
     */
    private String ContactPhone;
    /**
     * ScanBillID, ScanPointItemID and ScanIdx are setter-only ints defaulting to 0 when never set.
     */
    private int ScanBillID;
    private int ScanPointItemID;
    private int ScanIdx;
    private int EquipID;
    private String _DealCase;
    /**
     * set_Image stores the caller's list by reference, so later changes to that list show through
     * get_Image.
     */
    private List<Accessory> _Image;
    private int ItemID;
    /**
     * Free text with no parsing, like _Date and _DispatchDate.
     */
    private String Appointmenttime;
    /**
     * A single String rather than a list; stored as given.
     */
    private String UserList;
    private int LevelID;
    private int RepairTypeID;
    private String _Explain;
    private String _Date;
    private String _DispatchDate;
    private String Contact;
    /**
     * Kept as text, so no arithmetic or format check happens here; a value such as "12.50" is
     * stored exactly as passed.
     */
    private String Labourcost;
    /**
     * Defaults to false; Importance below defaults to 0.
     */
    private boolean InnerService;
    private int Importance;
    /**
     * Stored by reference, like _Image.
     */
    private List<Material> Materials;
    /**
     * CustomerServiceEmployees exposes only setList. To fill it, create an instance, call setList
     * with the ServiceEmployee list, then pass it to setCustomerServiceEmployees.
     */
    private CustomerServiceEmployees CustomerServiceEmployees;

    public int getOrgID() {
        return OrgID;
    }

    public void setOrgID(int OrgID) {
        this.OrgID = OrgID;
    }

    public int getBuildingID() {
        return BuildingID;
    }

    public void setBuildingID(int BuildingID) {
        this.BuildingID = BuildingID;
    }

    public int getCommID() {
        return CommID;
    }

    public void setCommID(int CommID) {
        this.CommID = CommID;
    }

    public int getHouseID() {
        return HouseID;
    }

    public void setHouseID(int HouseID) {
        this.HouseID = HouseID;
    }

    public void set_TypeID(int _TypeID) {
        this._TypeID = _TypeID;
    }

    public String get_TypeName() {
        return _TypeName;
    }

    public void set_TypeName(String _TypeName) {
        this._TypeName = _TypeName;
    }

    public void set_LargeTypeID(int _LargeTypeID) {
        this._LargeTypeID = _LargeTypeID;
    }

    public String get_LargeTypeName() {
        return _LargeTypeName;
    }

    public void set_LargeTypeName(String _LargeTypeName) {
        this._LargeTypeName = _LargeTypeName;
    }

    public String getHouseNumber() {
        return HouseNumber;
    }

    public void setHouseNumber(String HouseNumber) {
        this.HouseNumber = HouseNumber;
    }

    public int get_CustomerID() {
        return _CustomerID;
    }

    public void set_CustomerID(int _CustomerID) {
        this._CustomerID = _CustomerID;
    }

    public String get_CustomerName() {
        return _CustomerName;
    }

    public void set_CustomerName(String _CustomerName) {
        this._CustomerName = _CustomerName;
    }

    public String getContactPhone() {
        return ContactPhone;
    }

    public void setContactPhone(String ContactPhone) {
        this.ContactPhone = ContactPhone;
    }

    public void setScanBillID(int ScanBillID) {
        this.ScanBillID = ScanBillID;
    }

    public void setScanPointItemID(int ScanPointItemID) {
        this.ScanPointItemID = ScanPointItemID;
    }

    public void setScanIdx(int ScanIdx) {
        this.ScanIdx = ScanIdx;
    }

    public void setEquipID(int EquipID) {
        this.EquipID = EquipID;
    }

    public String get_DealCase() {
        return _DealCase;
    }

    public void set_DealCase(String _DealCase) {
        this._DealCase = _DealCase;
    }

    public List<Accessory> get_Image() {
        return _Image;
    }

    public void set_Image(List<Accessory> _Image) {
        this._Image = _Image;
    }

    public void setItemID(int ItemID) {
        this.ItemID = ItemID;
    }

    public String getAppointmenttime() {
        return Appointmenttime;
    }

    public void setAppointmenttime(String Appointmenttime) {
        this.Appointmenttime = Appointmenttime;
    }

    public void setUserList(String UserList) {
        this.UserList = UserList;
    }

    public void setLevelID(int LevelID) {
        this.LevelID = LevelID;
    }

    public void setRepairTypeID(int RepairTypeID) {
        this.RepairTypeID = RepairTypeID;
    }

    public void set_Explain(String _Explain) {
        this._Explain = _Explain;
    }

    public void set_Date(String _Date) {
        this._Date = _Date;
    }

    public void set_DispatchDate(String _DispatchDate) {
        this._DispatchDate = _DispatchDate;
    }

    public void setContact(String Contact) {
        this.Contact = Contact;
    }

    public void setLabourcost(String Labourcost) {
        this.Labourcost = Labourcost;
    }

    public void setInnerService(boolean InnerService) {
        this.InnerService = InnerService;
    }

    public void setImportance(int Importance) {
        this.Importance = Importance;
    }

    public void setMaterials(List<Material> Materials) {
        this.Materials = Materials;
    }

    public void setCustomerServiceEmployees(CustomerServiceEmployees CustomerServiceEmployees) {
        this.CustomerServiceEmployees = CustomerServiceEmployees;
    }
}
