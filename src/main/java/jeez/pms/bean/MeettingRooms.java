package jeez.pms.bean;

import java.util.List;

/**
 * Wraps MeettingRoom items; a fresh instance's getList returns null.
 */
public class MeettingRooms {
    private List<MeettingRoom> List;

    public List<MeettingRoom> getList() {
        return List;
    }
}
