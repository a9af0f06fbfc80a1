/*
 * Wraps the Standard list; the setter and getter pass the same reference without copying.
 */
package jeez.pms.bean;

import java.util.List;

public class Standards {
    private List<Standard> Lists;

    public void setLists(List<Standard> Lists) {
        this.Lists = Lists;
    }

    public List<Standard> getLists() {
        return Lists;
    }
}
