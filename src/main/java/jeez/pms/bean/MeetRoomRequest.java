/*
 * Read-only holder for one meeting-room request. No method here assigns a field, so a fresh
 * instance returns 0 for each int and null for each String.
 */
package jeez.pms.bean;

public class MeetRoomRequest {
    private int MettingRoomID;
    private String MettingRoomName;
    private String Name;
    private String EmployeeName;
    private int EmployeeID;
    private String RequestTime;
    private String DeptName;
    private int DepartmentID;
    private String MeetingDescription;
    /**
     * The attendee count is kept as a String, not a number, so callers must parse it themselves; a
     * null or non-numeric value is returned unchanged.
     */
    private String AttendMemberCount;
    private String MettingJoinedPerson;
    /**
     * Begin and end times are plain strings; nothing here parses them or checks that BeginTime
     * comes before EndTime.
     */
    private String BeginTime;
    private String EndTime;
    private String Description;

    public int getMettingRoomID() {
        return MettingRoomID;
    }

    public String getMettingRoomName() {
        return MettingRoomName;
    }

    public String getName() {
        return Name;
    }

    public String getEmployeeName() {
        return EmployeeName;
    }

    public int getEmployeeID() {
        return EmployeeID;
    }

    public String getRequestTime() {
        return RequestTime;
    }

    public String getDeptName() {
        return DeptName;
    }

    public int getDepartmentID() {
        return DepartmentID;
    }

    public String getMeetingDescription() {
        return MeetingDescription;
    }

    public String getAttendMemberCount() {
        return AttendMemberCount;
    }

    public String getMettingJoinedPerson() {
        return MettingJoinedPerson;
    }

    public String getBeginTime() {
        return BeginTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public String getDescription() {
        return Description;
    }
}
