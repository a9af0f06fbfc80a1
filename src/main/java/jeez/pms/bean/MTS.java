/*
 * Wraps a list of MeterList entries under the field Mt, returned by reference.
 */
package jeez.pms.bean;

import java.util.List;

public class MTS {
    private List<MeterList> Mt;

    public List<MeterList> getMt() {
        return Mt;
    }
}
