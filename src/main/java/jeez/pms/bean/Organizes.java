/*
 * Wraps Organize entries in a field named Item, null until filled.
 */
package jeez.pms.bean;

import java.util.List;

public class Organizes {
    private List<Organize> Item;

    public List<Organize> getItem() {
        return Item;
    }
}
