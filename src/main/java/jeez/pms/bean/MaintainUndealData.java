/*
 * Wraps the list of DeviceMaintain entries, returned by reference.
 */
package jeez.pms.bean;

import java.util.List;

public class MaintainUndealData {
    private List<DeviceMaintain> MaintainUndeal;

    public List<DeviceMaintain> getMaintainUndeal() {
        return MaintainUndeal;
    }
}
