/*
 * Wraps a read-only list of CommonItem entries, null until filled.
 */
package jeez.pms.bean;

import java.util.List;

public class Properties {
    private List<CommonItem> Items;

    public List<CommonItem> getItems() {
        return Items;
    }
}
