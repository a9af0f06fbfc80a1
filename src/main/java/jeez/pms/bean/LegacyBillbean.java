/*
 * Holds one legacy-project bill: IDs and display names for area, house, department and employee,
 * contact details, dates, nested detail and progress wrappers, and attached images. Callers fill
 * it through setters and read it back through getters. The nested wrappers are stored and returned
 * by reference, so edits made through getInfos or getRates change this bill. Unset int fields read
 * as 0 and unset object fields as null.
 */
package jeez.pms.bean;

import java.util.List;

public class LegacyBillbean {
    private int ModeID;
    private int HouseStatusID;
    private int AreaID;
    private int HouseID;
    private int DepartmentID;
    private int EmpolyeeID;
    /**
     * Wraps the detail list, so a caller reaches the entries with getInfos().getInfos() and must
     * check both levels for null.
     */
    private LegacyProjectInfos Infos;
    /**
     * Same two-level shape as Infos: getRates().getRates() yields the progress entries, and either
     * step may be null.
     */
    private LegacyProjectRates Rates;
    /**
     * Dates are kept as plain strings; nothing here parses or checks their format.
     */
    private String Date;
    /**
     * AreaName, HouseNumber, DepartmentName and EmpolyeeName have getters but no setters, so no
     * method here assigns them; they stay null unless set through field-level access such as
     * reflection.
     */
    private String AreaName;
    private String HouseNumber;
    private String DepartmentName;
    private String EmpolyeeName;
    private String LinkMan;
    private String LinkPhone;
    private String Description;
    /**
     * HouseBuildDate and AreaBuildDate are likewise read-only here and unparsed.
     */
    private String HouseBuildDate;
    private String AreaBuildDate;
    /**
     * UserList and Images have setters but no getters, so nothing in this class reads them back.
     */
    private String UserList;
    private List<Accessory> Images;

    public int getModeID() {
        return ModeID;
    }

    public void setModeID(int ModeID) {
        this.ModeID = ModeID;
    }

    public int getHouseStatusID() {
        return HouseStatusID;
    }

    public void setHouseStatusID(int HouseStatusID) {
        this.HouseStatusID = HouseStatusID;
    }

    public int getAreaID() {
        return AreaID;
    }

    public void setAreaID(int AreaID) {
        this.AreaID = AreaID;
    }

    public int getHouseID() {
        return HouseID;
    }

    public void setHouseID(int HouseID) {
        this.HouseID = HouseID;
    }

    public int getDepartmentID() {
        return DepartmentID;
    }

    public void setDepartmentID(int DepartmentID) {
        this.DepartmentID = DepartmentID;
    }

    public int getEmpolyeeID() {
        return EmpolyeeID;
    }

    public void setEmpolyeeID(int EmpolyeeID) {
        this.EmpolyeeID = EmpolyeeID;
    }

    public LegacyProjectInfos getInfos() {
        return Infos;
    }

    public void setInfos(LegacyProjectInfos Infos) {
        this.Infos = Infos;
    }

    public LegacyProjectRates getRates() {
        return Rates;
    }

    public void setRates(LegacyProjectRates Rates) {
        this.Rates = Rates;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String Date) {
        this.Date = Date;
    }

    public String getAreaName() {
        return AreaName;
    }

    public String getHouseNumber() {
        return HouseNumber;
    }

    public String getDepartmentName() {
        return DepartmentName;
    }

    public String getEmpolyeeName() {
        return EmpolyeeName;
    }

    public String getLinkMan() {
        return LinkMan;
    }

    public void setLinkMan(String LinkMan) {
        this.LinkMan = LinkMan;
    }

    public String getLinkPhone() {
        return LinkPhone;
    }

    public void setLinkPhone(String LinkPhone) {
        this.LinkPhone = LinkPhone;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public String getHouseBuildDate() {
        return HouseBuildDate;
    }

    public String getAreaBuildDate() {
        return AreaBuildDate;
    }

    public void setUserList(String UserList) {
        this.UserList = UserList;
    }

    public void setImages(List<Accessory> Images) {
        this.Images = Images;
    }
}
