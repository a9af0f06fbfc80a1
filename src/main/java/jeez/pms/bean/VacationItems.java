/*
 * Pairs a VacationItem list with Files, an Accessories value; getters return each field unchanged.
 */
package jeez.pms.bean;

import java.util.List;

public class VacationItems {
    private List<VacationItem> VacationItems;
    private Accessories Files;

    public List<VacationItem> getVacationItems() {
        return VacationItems;
    }

    public Accessories getFiles() {
        return Files;
    }
}
