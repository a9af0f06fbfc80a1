/*
 * Vehicle request form that stores the licence, the applying employee, the driver, the car user
 * and the department, each as an ID and name pair. It also holds apply, start and end times,
 * Beforeuse and Afteruse values, mileage, a Usenum value and the reason. Every pair can be read
 * and set, while UserList and Images can only be set. The times and readings are strings, so
 * nothing here parses them.
 */
package jeez.pms.bean;

import java.util.List;

public class VehicleRequest {
    /**
     * Each ID is stored beside its name with its own setter, so a caller that changes one must
     * also set the other; nothing here looks a name up from an ID.
     */
    private int Lisenceid;
    private String Lisencename;
    private int Employeeid;
    private String Employeename;
    private int Driverid;
    private String Drivername;
    private int Caruserid;
    private String Carusername;
    /**
     * Applytime, Starttime and Endtime are unchecked strings, and no ordering between them is
     * enforced here.
     */
    private String Applytime;
    private String Starttime;
    private String Endtime;
    private String Beforeuse;
    private String Afteruse;
    /**
     * Mileage is a string and is not computed here from Beforeuse and Afteruse.
     */
    private String Mileage;
    private String Usenum;
    private int Deptid;
    private String Deptname;
    private String Usereason;
    /**
     * UserList is one string, and any separator inside it is not interpreted here.
     */
    private String UserList;
    /**
     * setImages keeps the caller's list reference rather than a copy, and no getter returns it.
     */
    private List<Accessory> Images;

    public int getLisenceid() {
        return Lisenceid;
    }

    public void setLisenceid(int Lisenceid) {
        this.Lisenceid = Lisenceid;
    }

    public String getLisencename() {
        return Lisencename;
    }

    public void setLisencename(String Lisencename) {
        this.Lisencename = Lisencename;
    }

    public int getEmployeeid() {
        return Employeeid;
    }

    public void setEmployeeid(int Employeeid) {
        this.Employeeid = Employeeid;
    }

    public String getEmployeename() {
        return Employeename;
    }

    public void setEmployeename(String Employeename) {
        this.Employeename = Employeename;
    }

    public int getDriverid() {
        return Driverid;
    }

    public void setDriverid(int Driverid) {
        this.Driverid = Driverid;
    }

    public String getDrivername() {
        return Drivername;
    }

    public void setDrivername(String Drivername) {
        this.Drivername = Drivername;
    }

    public int getCaruserid() {
        return Caruserid;
    }

    public void setCaruserid(int Caruserid) {
        this.Caruserid = Caruserid;
    }

    public String getCarusername() {
        return Carusername;
    }

    public void setCarusername(String Carusername) {
        this.Carusername = Carusername;
    }

    public String getApplytime() {
        return Applytime;
    }

    public void setApplytime(String Applytime) {
        this.Applytime = Applytime;
    }

    public String getStarttime() {
        return Starttime;
    }

    public void setStarttime(String Starttime) {
        this.Starttime = Starttime;
    }

    public String getEndtime() {
        return Endtime;
    }

    public void setEndtime(String Endtime) {
        this.Endtime = Endtime;
    }

    public String getBeforeuse() {
        return Beforeuse;
    }

    public void setBeforeuse(String Beforeuse) {
        this.Beforeuse = Beforeuse;
    }

    public String getAfteruse() {
        return Afteruse;
    }

    public void setAfteruse(String Afteruse) {
        this.Afteruse = Afteruse;
    }

    public String getMileage() {
        return Mileage;
    }

    public void setMileage(String Mileage) {
        this.Mileage = Mileage;
    }

    public String getUsenum() {
        return Usenum;
    }

    public void setUsenum(String Usenum) {
        this.Usenum = Usenum;
    }

    public int getDeptid() {
        return Deptid;
    }

    public void setDeptid(int Deptid) {
        this.Deptid = Deptid;
    }

    public String getDeptname() {
        return Deptname;
    }

    public void setDeptname(String Deptname) {
        this.Deptname = Deptname;
    }

    public String getUsereason() {
        return Usereason;
    }

    public void setUsereason(String Usereason) {
        this.Usereason = Usereason;
    }

    public void setUserList(String UserList) {
        this.UserList = UserList;
    }

    public void setImages(List<Accessory> Images) {
        this.Images = Images;
    }
}
