/*
 * Serializable calendar entry whose dates and times are strings, with Joins and JoinIds held as
 * two separate strings and attachments kept as a list. Several fields are read-only here, several
 * can be set but not read back, and the rest have both accessors. No method derives one field from
 * another, so StartDateTime, EndDateTime, Time and TimeValue keep whatever values they were given,
 * even when those values disagree.
 */
package jeez.pms.bean;

import java.io.Serializable;
import java.util.List;

public class MyCalendar implements Serializable {
    private String CalendarDate;
    private String CalendarNum;
    private String Subject;
    /**
     * Joins has a setter and a getter, while JoinIds has only a getter; the two strings are not
     * kept in sync here.
     */
    private String Joins;
    private String Address;
    private String Content;
    private int EmployeeID;
    private String AccessoriesID;
    private String StartDateTime;
    private String Time;
    private String JoinIds;
    /**
     * CalendarID can be set, but the ID field beside it is read-only; they are separate ints that
     * both start at 0.
     */
    private int CalendarID;
    private String EndDateTime;
    /**
     * TimeValue is a float beside the int TimeType; both are stored as set, with no range check.
     */
    private float TimeValue;
    private int ID;
    private int TimeType;
    private String EmployeeName;
    private String Employees;
    /**
     * The setter stores the caller's list reference, so later edits to that list show through this
     * entry.
     */
    private List<Accessory> Images;
    /**
     * Stop is a plain boolean, false until setStop(true) is called.
     */
    private boolean Stop;
    private float BeforeHowlong;

    public String getCalendarDate() {
        return CalendarDate;
    }

    public String getCalendarNum() {
        return CalendarNum;
    }

    public String getSubject() {
        return Subject;
    }

    public void setSubject(String Subject) {
        this.Subject = Subject;
    }

    public void setJoins(String Joins) {
        this.Joins = Joins;
    }

    public String getJoins() {
        return Joins;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String Address) {
        this.Address = Address;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String Content) {
        this.Content = Content;
    }

    public int getEmployeeID() {
        return EmployeeID;
    }

    public String getAccessoriesID() {
        return AccessoriesID;
    }

    public String getStartDateTime() {
        return StartDateTime;
    }

    public void setStartDateTime(String StartDateTime) {
        this.StartDateTime = StartDateTime;
    }

    public void setTime(String Time) {
        this.Time = Time;
    }

    public String getTime() {
        return Time;
    }

    public String getJoinIds() {
        return JoinIds;
    }

    public int getCalendarID() {
        return CalendarID;
    }

    public void setCalendarID(int CalendarID) {
        this.CalendarID = CalendarID;
    }

    public String getEndDateTime() {
        return EndDateTime;
    }

    public void setEndDateTime(String EndDateTime) {
        this.EndDateTime = EndDateTime;
    }

    public float getTimeValue() {
        return TimeValue;
    }

    public void setTimeValue(float TimeValue) {
        this.TimeValue = TimeValue;
    }

    public int getID() {
        return ID;
    }

    public int getTimeType() {
        return TimeType;
    }

    public void setTimeType(int TimeType) {
        this.TimeType = TimeType;
    }

    public void setEmployeeName(String EmployeeName) {
        this.EmployeeName = EmployeeName;
    }

    public void setEmployees(String Employees) {
        this.Employees = Employees;
    }

    public void setImages(List<Accessory> Images) {
        this.Images = Images;
    }

    public boolean isStop() {
        return Stop;
    }

    public void setStop(boolean Stop) {
        this.Stop = Stop;
    }

    public void setBeforeHowlong(float BeforeHowlong) {
        this.BeforeHowlong = BeforeHowlong;
    }
}
