/*
 * Serializable record that combines times, customer and contact data, work logs and a location.
 * Some fields are read-only here, some write-only and some both, so a value passed to one of the
 * write-only setters cannot be read back through this class.
 */
package jeez.pms.bean;

import java.io.Serializable;

public class OutWork implements Serializable {
    private String OrgName;
    /**
     * StartTime can be set and read, but EndTime has only a getter; both are strings with no
     * format or order check.
     */
    private String StartTime;
    private String EndTime;
    private String Customer;
    private String Place;
    private String EventItem;
    private int EmployeeID;
    private String DeptName;
    private String EmployeeName;
    private String Date;
    private int MsgID;
    /**
     * Linker and LinkPhone both have getters and setters; LinkPhone is a free string with no
     * format check.
     */
    private String Linker;
    private String LinkPhone;
    private int OutWorkID;
    /**
     * WorkLog and WorkLog1 are two separate strings, each read-only here.
     */
    private String WorkLog;
    private String WorkLog1;
    /**
     * Unit and Address can be set but not read through this class.
     */
    private String Unit;
    private String Address;
    /**
     * Latitude and Longitude are doubles with setters only; when unset they stay 0.0, and no range
     * such as -90 to 90 is checked.
     */
    private double Latitude;
    private double Longitude;

    public String getOrgName() {
        return OrgName;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String StartTime) {
        this.StartTime = StartTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public String getCustomer() {
        return Customer;
    }

    public String getPlace() {
        return Place;
    }

    public String getEventItem() {
        return EventItem;
    }

    public void setEventItem(String EventItem) {
        this.EventItem = EventItem;
    }

    public int getEmployeeID() {
        return EmployeeID;
    }

    public void setEmployeeID(int EmployeeID) {
        this.EmployeeID = EmployeeID;
    }

    public String getDeptName() {
        return DeptName;
    }

    public String getEmployeeName() {
        return EmployeeName;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String Date) {
        this.Date = Date;
    }

    public int getMsgID() {
        return MsgID;
    }

    public String getLinker() {
        return Linker;
    }

    public void setLinker(String Linker) {
        this.Linker = Linker;
    }

    public String getLinkPhone() {
        return LinkPhone;
    }

    public void setLinkPhone(String LinkPhone) {
        this.LinkPhone = LinkPhone;
    }

    public int getOutWorkID() {
        return OutWorkID;
    }

    public void setOutWorkID(int OutWorkID) {
        this.OutWorkID = OutWorkID;
    }

    public String getWorkLog() {
        return WorkLog;
    }

    public String getWorkLog1() {
        return WorkLog1;
    }

    public void setUnit(String Unit) {
        this.Unit = Unit;
    }

    public void setAddress(String Address) {
        this.Address = Address;
    }

    public void setLatitude(double Latitude) {
        this.Latitude = Latitude;
    }

    public void setLongitude(double Longitude) {
        this.Longitude = Longitude;
    }
}
