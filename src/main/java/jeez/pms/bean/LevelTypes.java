/*
 * Wraps a list of CommonItem levels; read-only, and null until assigned from outside.
 */
package jeez.pms.bean;

import java.util.List;

public class LevelTypes {
    private List<CommonItem> Items;

    public List<CommonItem> getItems() {
        return Items;
    }
}
