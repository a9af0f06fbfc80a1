/*
 * Describes one room by number, organization, community, building, user type and build date, with
 * the RoomCustomers tied to it and resident, lessee and owner names. The IDs, number, user type,
 * build date and customers are settable; the building name and the three person names have getters
 * only. Room, RoomCustomers and RoomCustomer are all Serializable, so serializing a Room also
 * writes its customer list and entries, provided the list's own class is serializable.
 */
package jeez.pms.bean;

import java.io.Serializable;

public class Room implements Serializable {
    private int ID;
    /**
     * setCustomers stores the wrapper reference uncopied, so a RoomCustomers shared by several
     * rooms changes in each of them.
     */
    private RoomCustomers Customers;
    private int UserType;
    private String Number;
    private int OrgID;
    private int CommunityID;
    private String BuildName;
    private int BuildID;
    private String BuildDate;
    private String ResidentName;
    private String LesseeName;
    private String OwnerName;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public RoomCustomers getCustomers() {
        return Customers;
    }

    public void setCustomers(RoomCustomers Customers) {
        this.Customers = Customers;
    }

    public int getUserType() {
        return UserType;
    }

    public void setUserType(int UserType) {
        this.UserType = UserType;
    }

    public String getNumber() {
        return Number;
    }

    public void setNumber(String Number) {
        this.Number = Number;
    }

    public void setOrgID(int OrgID) {
        this.OrgID = OrgID;
    }

    public int getOrgID() {
        return OrgID;
    }

    public void setCommunityID(int CommunityID) {
        this.CommunityID = CommunityID;
    }

    public int getCommunityID() {
        return CommunityID;
    }

    public String getBuildName() {
        return BuildName;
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

    public String getResidentName() {
        return ResidentName;
    }

    public String getLesseeName() {
        return LesseeName;
    }

    public String getOwnerName() {
        return OwnerName;
    }
}
