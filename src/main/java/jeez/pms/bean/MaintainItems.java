/*
 * Serializable wrapper whose getter returns the held item list itself, or null.
 */
package jeez.pms.bean;

import java.io.Serializable;
import java.util.List;

public class MaintainItems implements Serializable {
    private List<MaintainItem> MaintainItems;

    public List<MaintainItem> getMaintainItems() {
        return MaintainItems;
    }
}
