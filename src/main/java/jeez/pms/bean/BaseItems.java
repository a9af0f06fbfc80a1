/*
 * Wraps a list of BaseItem entries. The getter returns that list itself.
 */
package jeez.pms.bean;

import java.util.List;

public class BaseItems {
    private List<BaseItem> BaseItems;

    public List<BaseItem> getBaseItems() {
        return BaseItems;
    }
}
