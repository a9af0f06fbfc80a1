/*
 * Wraps a mutable list of ParentItem. The getter and setter hand the same list reference in and
 * out.
 */
package jeez.pms.bean;

import java.util.List;

public class CheckItems {
    private List<ParentItem> ParentItems;

    public List<ParentItem> getParentItems() {
        return ParentItems;
    }

    public void setParentItems(List<ParentItem> ParentItems) {
        this.ParentItems = ParentItems;
    }
}
