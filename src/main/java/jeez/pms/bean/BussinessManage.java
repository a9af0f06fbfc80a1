/*
 * Gathers one BussinessManage record: customer identity and contact details, classification,
 * employee and organization, date, description, room data and attached images. Most
 * classifications appear twice: a display string with a getter and setter (CustomerType,
 * CustomerFrom, CustomerLevel, PreCustStatus, CustomerVistType, CurHangye, Relation) and a numeric
 * id with a setter only. Nothing here keeps each pair in step, so code that changes one must set
 * the other. Room data comes in three separate forms, BussinessRooms, Rooms and HouseList, with no
 * link between them.
 */
package jeez.pms.bean;

import java.util.List;

public class BussinessManage {
    /**
     * The getter and setter share one instance. Edits made through either one reach this record.
     */
    private BussinessRooms BussinessRooms;
    private String Customername;
    /**
     * Is readable but has no setter, so it stays null unless something other than these methods
     * fills it.
     */
    private String BillNO;
    private String PersonID;
    /**
     * Reads 0 when never set, because an int cannot express "absent".
     */
    private int SexID;
    private String Address;
    /**
     * Is display text for the customer type. Its numeric counterpart CustomerTypeID is set on its
     * own.
     */
    private String CustomerType;
    private String CustomerFrom;
    private String CustomerLevel;
    private String PreCustStatus;
    private String CustomerVistType;
    private String CurHangye;
    private String Relation;
    /**
     * Can be read and written as a number. Its companion Orgname can only be read.
     */
    private int OrgId;
    private String Phone;
    private String Telephone;
    private String Email;
    private String Employeename;
    private String Orgname;
    private String Date;
    private String Description;
    /**
     * Is read-only and separate from BussinessRooms. Setting one never fills the other.
     */
    private Rooms Rooms;
    /**
     * Together with the ids that follow, this has a setter and no getter. Each id reads 0 until
     * set.
     */
    private int CustomerTypeID;
    private int CustomerFromID;
    private int CustomerLevelID;
    private int PreCustStatusID;
    private int CustomerVistTypeID;
    private int CurHangyeID;
    private int RelationID;
    /**
     * Is set independently of Customername. No lookup ties the two together.
     */
    private int CustomerId;
    /**
     * Is a single string rather than a list.
     */
    private String UserList;
    /**
     * setImages stores the caller's list reference, so later edits to that list appear here.
     */
    private List<Accessory> Images;
    /**
     * Is set on its own and is not derived from Employeename.
     */
    private int EmployeeId;
    /**
     * Is stored by reference, the same way as Images.
     */
    private List<SortModel> HouseList;

    public BussinessRooms getBussinessRooms() {
        return BussinessRooms;
    }

    public void setBussinessRooms(BussinessRooms BussinessRooms) {
        this.BussinessRooms = BussinessRooms;
    }

    public String getCustomername() {
        return Customername;
    }

    public void setCustomername(String Customername) {
        this.Customername = Customername;
    }

    public String getBillNO() {
        return BillNO;
    }

    public String getPersonID() {
        return PersonID;
    }

    public void setPersonID(String PersonID) {
        this.PersonID = PersonID;
    }

    public int getSexID() {
        return SexID;
    }

    public void setSexID(int SexID) {
        this.SexID = SexID;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String Address) {
        this.Address = Address;
    }

    public String getCustomerType() {
        return CustomerType;
    }

    public void setCustomerType(String CustomerType) {
        this.CustomerType = CustomerType;
    }

    public String getCustomerFrom() {
        return CustomerFrom;
    }

    public void setCustomerFrom(String CustomerFrom) {
        this.CustomerFrom = CustomerFrom;
    }

    public String getCustomerLevel() {
        return CustomerLevel;
    }

    public void setCustomerLevel(String CustomerLevel) {
        this.CustomerLevel = CustomerLevel;
    }

    public String getPreCustStatus() {
        return PreCustStatus;
    }

    public void setPreCustStatus(String PreCustStatus) {
        this.PreCustStatus = PreCustStatus;
    }

    public String getCustomerVistType() {
        return CustomerVistType;
    }

    public void setCustomerVistType(String CustomerVistType) {
        this.CustomerVistType = CustomerVistType;
    }

    public String getCurHangye() {
        return CurHangye;
    }

    public void setCurHangye(String CurHangye) {
        this.CurHangye = CurHangye;
    }

    public String getRelation() {
        return Relation;
    }

    public void setRelation(String Relation) {
        this.Relation = Relation;
    }

    public int getOrgId() {
        return OrgId;
    }

    public void setOrgId(int OrgId) {
        this.OrgId = OrgId;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String Phone) {
        this.Phone = Phone;
    }

    public String getTelephone() {
        return Telephone;
    }

    public void setTelephone(String Telephone) {
        this.Telephone = Telephone;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String Email) {
        this.Email = Email;
    }

    public String getEmployeename() {
        return Employeename;
    }

    public void setEmployeename(String Employeename) {
        this.Employeename = Employeename;
    }

    public String getOrgname() {
        return Orgname;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String Date) {
        this.Date = Date;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public Rooms getRooms() {
        return Rooms;
    }

    public void setCustomerTypeID(int CustomerTypeID) {
        this.CustomerTypeID = CustomerTypeID;
    }

    public void setCustomerFromID(int CustomerFromID) {
        this.CustomerFromID = CustomerFromID;
    }

    public void setCustomerLevelID(int CustomerLevelID) {
        this.CustomerLevelID = CustomerLevelID;
    }

    public void setPreCustStatusID(int PreCustStatusID) {
        this.PreCustStatusID = PreCustStatusID;
    }

    public void setCustomerVistTypeID(int CustomerVistTypeID) {
        this.CustomerVistTypeID = CustomerVistTypeID;
    }

    public void setCurHangyeID(int CurHangyeID) {
        this.CurHangyeID = CurHangyeID;
    }

    public void setRelationID(int RelationID) {
        this.RelationID = RelationID;
    }

    public void setCustomerId(int CustomerId) {
        this.CustomerId = CustomerId;
    }

    public void setUserList(String UserList) {
        this.UserList = UserList;
    }

    public void setImages(List<Accessory> Images) {
        this.Images = Images;
    }

    public void setEmployeeId(int EmployeeId) {
        this.EmployeeId = EmployeeId;
    }

    public void setHouseList(List<SortModel> HouseList) {
        this.HouseList = HouseList;
    }
}
