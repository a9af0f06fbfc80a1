/*
 * Wraps a read-only list of Room entries, null until filled.
 */
package jeez.pms.bean;

import java.util.List;

public class Rooms {
    private List<Room> List;

    public List<Room> getList() {
        return List;
    }
}
