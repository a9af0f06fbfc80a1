/*
 * Holds a Device list in List, exposed through getList.
 */
package jeez.pms.bean;

import java.util.List;

public class Devices {
    private List<Device> List;

    public List<Device> getList() {
        return List;
    }
}
