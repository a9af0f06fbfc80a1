/*
 * Wraps a read-only list of AfterTiaoBanItem entries behind one getter.
 */
package jeez.pms.bean;

import java.util.List;

public class AfterTiaoBanItems {
    private List<AfterTiaoBanItem> Items;

    public List<AfterTiaoBanItem> getItems() {
        return Items;
    }
}
