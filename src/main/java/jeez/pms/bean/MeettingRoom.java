/*
 * Write-only carrier for a meeting-room booking: every field has a setter and none has a getter in
 * this class, so values set here cannot be read back through it.
 */
package jeez.pms.bean;

import java.util.List;

public class MeettingRoom {
    private int ID;
    private String Name;
    private String MeetName;
    private int EmployeeID;
    private String RequestTime;
    private int DepartMentID;
    private String MeetingDescription;
    private String Description;
    /**
     * Boxed Integer, so this count can hold null, whereas the int fields here start at 0 when
     * never set.
     */
    private Integer AttendMenberCount;
    private String MettingJoinedPerson;
    /**
     * Begin and end times are stored as the given strings; no parsing or ordering check happens.
     */
    private String BeginTime;
    private String EndTime;
    private String UserList;
    private List<Accessory> Images;

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public void setMeetName(String MeetName) {
        this.MeetName = MeetName;
    }

    public void setEmployeeID(int EmployeeID) {
        this.EmployeeID = EmployeeID;
    }

    public void setRequestTime(String RequestTime) {
        this.RequestTime = RequestTime;
    }

    public void setDepartMentID(int DepartMentID) {
        this.DepartMentID = DepartMentID;
    }

    public void setMeetingDescription(String MeetingDescription) {
        this.MeetingDescription = MeetingDescription;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public void setAttendMenberCount(Integer AttendMenberCount) {
        this.AttendMenberCount = AttendMenberCount;
    }

    public void setMettingJoinedPerson(String MettingJoinedPerson) {
        this.MettingJoinedPerson = MettingJoinedPerson;
    }

    public void setBeginTime(String BeginTime) {
        this.BeginTime = BeginTime;
    }

    public void setEndTime(String EndTime) {
        this.EndTime = EndTime;
    }

    public void setUserList(String UserList) {
        this.UserList = UserList;
    }

    /**
     * Stores the caller's list reference, not a copy, so later changes to that list are visible
     * through this object.
     */
    public void setImages(List<Accessory> Images) {
        this.Images = Images;
    }
}
