/*
 * Wraps a list of CommonItem entries behind one getter, with no setter.
 */
package jeez.pms.bean;

import java.util.List;

public class Importances {
    private List<CommonItem> Items;

    public List<CommonItem> getItems() {
        return Items;
    }
}
