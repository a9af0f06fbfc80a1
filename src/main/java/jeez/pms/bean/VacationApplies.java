/*
 * Holds a list of VacationApply records in a field named List.
 */
package jeez.pms.bean;

import java.util.List;

public class VacationApplies {
    private List<VacationApply> List;

    public List<VacationApply> getList() {
        return List;
    }
}
