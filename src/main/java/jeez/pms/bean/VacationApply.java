/*
 * Serializable leave application. It records the applicant (ID, name, organisation, department,
 * post and entry date), the annual entitlement, the requested period as start, end and apply times
 * with leave days and hours, a post agent, available and used day counts, and the VacationItem
 * lines with their images. Day, hour and time values are all strings, so nothing here computes or
 * checks them. Images, Items, UserList, MsgID and Postagent can be set but not read back through
 * this class.
 */
package jeez.pms.bean;

import java.io.Serializable;
import java.util.List;

public class VacationApply implements Serializable {
    private String Description;
    /**
     * ID and _id are two distinct int fields: get_id reads the second one, and only ID has a
     * setter.
     */
    private int ID;
    private int _id;
    private int AccessoriesID;
    private int FurloughSQDetailID;
    private int Employeeid;
    private String Emloyeename;
    private String Org;
    private String Dept;
    private String Entrydate;
    private String Post;
    /**
     * Leavedays, Leavehours, CanDays and AlreadyDay are separate strings; nothing here derives one
     * from another or sums them over the Items.
     */
    private String Annualtime;
    private String Leavehours;
    private String Leavedays;
    private String Starttime;
    private String Endtime;
    private String Applytime;
    /**
     * PostagentId can be set and read, but its name Postagent can only be set, so this class does
     * not keep the pair together.
     */
    private int PostagentId;
    /**
     * Unlike FurloughSQDetailID, FurlounghItemID has no setter and is read-only from outside.
     */
    private int FurlounghItemID;
    private String CanDays;
    private String AlreadyDay;
    private String Postagent;
    private List<Accessory> Images;
    /**
     * setItems stores the caller's list reference rather than a copy, so later edits to that list
     * show through here.
     */
    private List<VacationItem> Items;
    private String UserList;
    private int MsgID;

    public String getDescription() {
        return Description;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int get_id() {
        return _id;
    }

    public int getAccessoriesID() {
        return AccessoriesID;
    }

    public int getFurloughSQDetailID() {
        return FurloughSQDetailID;
    }

    public void setFurloughSQDetailID(int FurloughSQDetailID) {
        this.FurloughSQDetailID = FurloughSQDetailID;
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

    public String getOrg() {
        return Org;
    }

    public String getDept() {
        return Dept;
    }

    public String getEntrydate() {
        return Entrydate;
    }

    public String getPost() {
        return Post;
    }

    public String getAnnualtime() {
        return Annualtime;
    }

    public String getLeavehours() {
        return Leavehours;
    }

    public void setLeavehours(String Leavehours) {
        this.Leavehours = Leavehours;
    }

    public String getLeavedays() {
        return Leavedays;
    }

    public void setLeavedays(String Leavedays) {
        this.Leavedays = Leavedays;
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

    public String getApplytime() {
        return Applytime;
    }

    public void setApplytime(String Applytime) {
        this.Applytime = Applytime;
    }

    public int getPostagentId() {
        return PostagentId;
    }

    public void setPostagentId(int PostagentId) {
        this.PostagentId = PostagentId;
    }

    public int getFurlounghItemID() {
        return FurlounghItemID;
    }

    public String getCanDays() {
        return CanDays;
    }

    public String getAlreadyDay() {
        return AlreadyDay;
    }

    public void setPostagent(String Postagent) {
        this.Postagent = Postagent;
    }

    public void setImages(List<Accessory> Images) {
        this.Images = Images;
    }

    public void setItems(List<VacationItem> Items) {
        this.Items = Items;
    }

    public void setUserList(String UserList) {
        this.UserList = UserList;
    }

    public void setMsgID(int MsgID) {
        this.MsgID = MsgID;
    }
}
