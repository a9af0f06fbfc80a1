/*
 * Holds a list of UndertakeBean records in a field named ItemList, read through one getter.
 */
package jeez.pms.bean;

import java.util.List;

public class UndertakeBeans {
    private List<UndertakeBean> ItemList;

    public List<UndertakeBean> getItemList() {
        return ItemList;
    }
}
