/*
 * Serializable application record that uses strings for reasons, times and status, ints for ids,
 * and an attachment list. Some fields, such as MsgID, BillID, Pay, Images and UserList, can be set
 * but not read back here, while Payornot can be read but not set.
 */
package jeez.pms.bean;

import java.io.Serializable;
import java.util.List;

public class OvertimeApply implements Serializable {
    private String Applyreason;
    private int ID;
    private int Employeeid;
    private String Emloyeename;
    private String Applytime;
    /**
     * Overtimetypeid and the Overtimetype string are set separately; nothing here keeps the id and
     * the name consistent, and Overtimetype has no getter.
     */
    private int Overtimetypeid;
    private String Starttime;
    private String Endtime;
    /**
     * Overtimes is a String, so any duration it holds is neither parsed nor checked against
     * Starttime and Endtime.
     */
    private String Overtimes;
    /**
     * Payornot is a boolean that starts false, while Pay is a separate int; setting Pay does not
     * change Payornot.
     */
    private boolean Payornot;
    private String Overtimetype;
    private int MsgID;
    private int BillID;
    /**
     * AproveStatusID is a String, even though the other ids here are ints.
     */
    private String AproveStatusID;
    private int Pay;
    private List<Accessory> Images;
    private String UserList;

    public String getApplyreason() {
        return Applyreason;
    }

    public void setApplyreason(String Applyreason) {
        this.Applyreason = Applyreason;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getEmployeeid() {
        return Employeeid;
    }

    public void setEmployeeid(int Employeeid) {
        this.Employeeid = Employeeid;
    }

    public String getEmloyeename() {
        return Emloyeename;
    }

    public void setEmloyeename(String Emloyeename) {
        this.Emloyeename = Emloyeename;
    }

    public String getApplytime() {
        return Applytime;
    }

    public void setApplytime(String Applytime) {
        this.Applytime = Applytime;
    }

    public int getOvertimetypeid() {
        return Overtimetypeid;
    }

    public void setOvertimetypeid(int Overtimetypeid) {
        this.Overtimetypeid = Overtimetypeid;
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

    public String getOvertimes() {
        return Overtimes;
    }

    public void setOvertimes(String Overtimes) {
        this.Overtimes = Overtimes;
    }

    public boolean isPayornot() {
        return Payornot;
    }

    public void setOvertimetype(String Overtimetype) {
        this.Overtimetype = Overtimetype;
    }

    public void setMsgID(int MsgID) {
        this.MsgID = MsgID;
    }

    public void setBillID(int BillID) {
        this.BillID = BillID;
    }

    public String getAproveStatusID() {
        return AproveStatusID;
    }

    public void setAproveStatusID(String AproveStatusID) {
        this.AproveStatusID = AproveStatusID;
    }

    public void setPay(int Pay) {
        this.Pay = Pay;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show through this object.
     */
    public void setImages(List<Accessory> Images) {
        this.Images = Images;
    }

    public void setUserList(String UserList) {
        this.UserList = UserList;
    }
}
