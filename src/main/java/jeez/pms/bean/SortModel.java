/*
 * Broad serializable entry that gathers person fields (name, sex, phones, email, birthday,
 * address), organisation and department fields, building and customer ids, and sort and display
 * fields such as SortLetters and two line flags. Nothing ties the fields together, because each
 * accessor reads or writes only its own field. Any field a caller never sets keeps its default of
 * 0, false or null, and the getters return that unchanged.
 */
package jeez.pms.bean;

import java.io.Serializable;

public class SortModel implements Serializable {
    /**
     * Id, DeptID, OrgId, Employeeid, Userid, BuildID, ResidentID, LesseeID and OwnerID are
     * separate ints with no checks between them. Because 0 is also the value of any id never set,
     * reading 0 cannot be told apart from a missing id.
     */
    private int Id;
    private int DeptID;
    private String Name;
    /**
     * Type and ModelType are separate ints. Neither is validated, and the class does not define
     * which values they take.
     */
    private int Type;
    /**
     * Pinyin and NamePY are two independent strings; setting one does not fill the other.
     */
    private String Pinyin;
    private int OrgId;
    private String Org;
    /**
     * Org, OrgId and OrgNumber are set one at a time, so changing OrgId leaves the name and number
     * as they were; callers update all three together.
     */
    private String OrgNumber;
    private int ChildCount;
    private int Employeeid;
    /**
     * Stored as an int with no range check; a record that never sets it reads 0.
     */
    private int Sex;
    /**
     * Department is a name string that sits beside the int DeptID, and the two are not kept in
     * step.
     */
    private String Department;
    private String Post;
    private String Email;
    private String Phone;
    /**
     * Phone and Mobilephone are separate strings; nothing copies one into the other.
     */
    private String Mobilephone;
    private String Culturedegree;
    private String Birthday;
    private String Birthaddress;
    private String Address;
    /**
     * Holds an int id rather than an embedded object, so resolving it is left to callers.
     */
    private int Accessoriesid;
    private int Userid;
    /**
     * Kept as a caller-supplied string, like Birthday and BuildDate; no parsing or format check
     * happens here.
     */
    private String Updatetime;
    /**
     * Stored exactly as given. The class does not derive it from Name, Pinyin or NamePY, so
     * callers must set it before any sort that relies on it.
     */
    private String SortLetters;
    private String Contactperson;
    private int ModelType;
    private String Representative;
    private String NamePY;
    private String Number;
    private String House;
    private String ClientCode;
    /**
     * Two independent boolean flags, read through getTopLineType and getBotLineType rather than
     * is-style names; both default to false.
     */
    private boolean TopLineType;
    private boolean BotLineType;
    private int BuildID;
    private String BuildDate;
    private int ResidentID;
    private int LesseeID;
    private int OwnerID;
    /**
     * CustomerType and PersonID are strings, unlike the int ids above, so compare them with equals
     * rather than ==.
     */
    private String CustomerType;
    private String PersonID;

    public void setId(int Id) {
        this.Id = Id;
    }

    public int getId() {
        return Id;
    }

    public void setDeptID(int DeptID) {
        this.DeptID = DeptID;
    }

    public int getDeptID() {
        return DeptID;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getName() {
        return Name;
    }

    public void setType(int Type) {
        this.Type = Type;
    }

    public int getType() {
        return Type;
    }

    public void setPinyin(String Pinyin) {
        this.Pinyin = Pinyin;
    }

    public String getPinyin() {
        return Pinyin;
    }

    public void setOrgId(int OrgId) {
        this.OrgId = OrgId;
    }

    public int getOrgId() {
        return OrgId;
    }

    public void setOrg(String Org) {
        this.Org = Org;
    }

    public String getOrg() {
        return Org;
    }

    public void setOrgNumber(String OrgNumber) {
        this.OrgNumber = OrgNumber;
    }

    public String getOrgNumber() {
        return OrgNumber;
    }

    public void setChildCount(int ChildCount) {
        this.ChildCount = ChildCount;
    }

    public void setEmployeeid(int Employeeid) {
        this.Employeeid = Employeeid;
    }

    public int getEmployeeid() {
        return Employeeid;
    }

    public void setSex(int Sex) {
        this.Sex = Sex;
    }

    public int getSex() {
        return Sex;
    }

    public void setDepartment(String Department) {
        this.Department = Department;
    }

    public String getDepartment() {
        return Department;
    }

    public void setPost(String Post) {
        this.Post = Post;
    }

    public String getPost() {
        return Post;
    }

    public void setEmail(String Email) {
        this.Email = Email;
    }

    public String getEmail() {
        return Email;
    }

    public void setPhone(String Phone) {
        this.Phone = Phone;
    }

    public String getPhone() {
        return Phone;
    }

    public void setMobilephone(String Mobilephone) {
        this.Mobilephone = Mobilephone;
    }

    public String getMobilephone() {
        return Mobilephone;
    }

    public void setCulturedegree(String Culturedegree) {
        this.Culturedegree = Culturedegree;
    }

    public String getCulturedegree() {
        return Culturedegree;
    }

    public void setBirthday(String Birthday) {
        this.Birthday = Birthday;
    }

    public String getBirthday() {
        return Birthday;
    }

    public void setBirthaddress(String Birthaddress) {
        this.Birthaddress = Birthaddress;
    }

    public String getBirthaddress() {
        return Birthaddress;
    }

    public void setAddress(String Address) {
        this.Address = Address;
    }

    public String getAddress() {
        return Address;
    }

    public void setAccessoriesid(int Accessoriesid) {
        this.Accessoriesid = Accessoriesid;
    }

    public int getAccessoriesid() {
        return Accessoriesid;
    }

    public void setUserid(int Userid) {
        this.Userid = Userid;
    }

    public int getUserid() {
        return Userid;
    }

    public void setUpdatetime(String Updatetime) {
        this.Updatetime = Updatetime;
    }

    public String getUpdatetime() {
        return Updatetime;
    }

    public void setSortLetters(String SortLetters) {
        this.SortLetters = SortLetters;
    }

    public String getSortLetters() {
        return SortLetters;
    }

    public String getContactperson() {
        return Contactperson;
    }

    public void setContactperson(String Contactperson) {
        this.Contactperson = Contactperson;
    }

    public int getModelType() {
        return ModelType;
    }

    public void setModelType(int ModelType) {
        this.ModelType = ModelType;
    }

    public void setRepresentative(String Representative) {
        this.Representative = Representative;
    }

    public void setNamePY(String NamePY) {
        this.NamePY = NamePY;
    }

    public String getNamePY() {
        return NamePY;
    }

    public void setNumber(String Number) {
        this.Number = Number;
    }

    public String getNumber() {
        return Number;
    }

    public void setHouse(String House) {
        this.House = House;
    }

    public void setClientCode(String ClientCode) {
        this.ClientCode = ClientCode;
    }

    public String getClientCode() {
        return ClientCode;
    }

    public void setTopLineType(boolean TopLineType) {
        this.TopLineType = TopLineType;
    }

    public boolean getTopLineType() {
        return TopLineType;
    }

    public void setBotLineType(boolean BotLineType) {
        this.BotLineType = BotLineType;
    }

    public boolean getBotLineType() {
        return BotLineType;
    }

    public int getBuildID() {
        return BuildID;
    }

    public void setBuildID(int BuildID) {
        this.BuildID = BuildID;
    }

    public String getBuildDate() {
        return BuildDate;
    }

    public void setBuildDate(String BuildDate) {
        this.BuildDate = BuildDate;
    }

    public int getResidentID() {
        return ResidentID;
    }

    public void setResidentID(int ResidentID) {
        this.ResidentID = ResidentID;
    }

    public int getLesseeID() {
        return LesseeID;
    }

    public void setLesseeID(int LesseeID) {
        this.LesseeID = LesseeID;
    }

    public int getOwnerID() {
        return OwnerID;
    }

    public void setOwnerID(int OwnerID) {
        this.OwnerID = OwnerID;
    }

    public String getCustomerType() {
        return CustomerType;
    }

    public void setCustomerType(String CustomerType) {
        this.CustomerType = CustomerType;
    }

    public String getPersonID() {
        return PersonID;
    }

    public void setPersonID(String PersonID) {
        this.PersonID = PersonID;
    }
}
