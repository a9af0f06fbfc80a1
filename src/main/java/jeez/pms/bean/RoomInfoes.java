/*
 * Wraps a read-only list of RoomInfo entries, null until filled.
 */
package jeez.pms.bean;

import java.util.List;

public class RoomInfoes {
    private List<RoomInfo> RoomInfoes;

    public List<RoomInfo> getRoomInfoes() {
        return RoomInfoes;
    }
}
