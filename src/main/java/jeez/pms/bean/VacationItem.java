/*
 * Serializable line of a leave application. It holds the leave item ID and name, last year's
 * balance, the days available and already taken, the period as start and end strings, and the
 * leave days, hours and reason. Every value except the item ID is a plain string, and nothing here
 * parses or checks any of them.
 */
package jeez.pms.bean;

import java.io.Serializable;

public class VacationItem implements Serializable {
    private int Leaveitemid;
    private String Leavelastyear;
    private String Canleavedays;
    private String Haveleavedays;
    private String Starttime;
    private String Endtime;
    /**
     * Leavedays and Leavehours are stored separately, and neither is derived from Starttime and
     * Endtime.
     */
    private String Leavedays;
    private String Leavereason;
    /**
     * Leaveitem has only a setter, so the item's name can be written but not read back through
     * this class, while the ID stays readable through getLeaveitemid.
     */
    private String Leaveitem;
    private String Leavehours;

    public int getLeaveitemid() {
        return Leaveitemid;
    }

    public void setLeaveitemid(int Leaveitemid) {
        this.Leaveitemid = Leaveitemid;
    }

    public String getLeavelastyear() {
        return Leavelastyear;
    }

    public void setLeavelastyear(String Leavelastyear) {
        this.Leavelastyear = Leavelastyear;
    }

    public String getCanleavedays() {
        return Canleavedays;
    }

    public void setCanleavedays(String Canleavedays) {
        this.Canleavedays = Canleavedays;
    }

    public String getHaveleavedays() {
        return Haveleavedays;
    }

    public void setHaveleavedays(String Haveleavedays) {
        this.Haveleavedays = Haveleavedays;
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

    public String getLeavedays() {
        return Leavedays;
    }

    public void setLeavedays(String Leavedays) {
        this.Leavedays = Leavedays;
    }

    public String getLeavereason() {
        return Leavereason;
    }

    public void setLeavereason(String Leavereason) {
        this.Leavereason = Leavereason;
    }

    public void setLeaveitem(String Leaveitem) {
        this.Leaveitem = Leaveitem;
    }

    public void setLeavehours(String Leavehours) {
        this.Leavehours = Leavehours;
    }

    public String getLeavehours() {
        return Leavehours;
    }
}
