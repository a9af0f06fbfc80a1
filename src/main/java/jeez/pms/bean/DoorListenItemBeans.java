/*
 * Holds a list of DoorListenItemBean; getList returns null until the field is filled.
 */
package jeez.pms.bean;

import java.util.List;

public class DoorListenItemBeans {
    private List<DoorListenItemBean> List;

    public List<DoorListenItemBean> getList() {
        return List;
    }
}
