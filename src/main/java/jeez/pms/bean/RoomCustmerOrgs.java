/*
 * Wraps a read-only list of RoomCustmerOrg entries, null until filled.
 */
package jeez.pms.bean;

import java.util.List;

public class RoomCustmerOrgs {
    private List<RoomCustmerOrg> List;

    public List<RoomCustmerOrg> getList() {
        return List;
    }
}
