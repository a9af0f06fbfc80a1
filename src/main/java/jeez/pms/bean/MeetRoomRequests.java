/*
 * Wraps MeetRoomRequest items; getList returns null while the field is unset.
 */
package jeez.pms.bean;

import java.util.List;

public class MeetRoomRequests {
    private List<MeetRoomRequest> List;

    public List<MeetRoomRequest> getList() {
        return List;
    }
}
