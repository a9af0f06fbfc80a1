/*
 * Holds a room name with begin and end times as strings, all read-only.
 */
package jeez.pms.bean;

public class RoomInfo {
    private String RoomName;
    private String BeginTime;
    private String EndTime;

    public String getRoomName() {
        return RoomName;
    }

    public String getBeginTime() {
        return BeginTime;
    }

    public String getEndTime() {
        return EndTime;
    }
}
