/*
 * Wraps OvertimeType entries; getList returns null until the field is set.
 */
package jeez.pms.bean;

import java.util.List;

public class OvertimeTypes {
    private List<OvertimeType> List;

    public List<OvertimeType> getList() {
        return List;
    }
}
