/*
 * Wraps MyWorkItem entries in Items, which starts as null.
 */
package jeez.pms.bean;

import java.util.List;

public class MyWorkContent {
    private List<MyWorkItem> Items;

    public List<MyWorkItem> getItems() {
        return Items;
    }
}
