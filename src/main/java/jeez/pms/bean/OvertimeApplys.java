/*
 * Wraps OvertimeApply entries in List; a fresh instance returns null.
 */
package jeez.pms.bean;

import java.util.List;

public class OvertimeApplys {
    private List<OvertimeApply> List;

    public List<OvertimeApply> getList() {
        return List;
    }
}
