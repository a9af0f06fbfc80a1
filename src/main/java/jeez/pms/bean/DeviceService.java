/*
 * Holds a MainTain list in MainTain, exposed through getMainTain.
 */
package jeez.pms.bean;

import java.util.List;

public class DeviceService {
    private List<MainTain> MainTain;

    public List<MainTain> getMainTain() {
        return MainTain;
    }
}
