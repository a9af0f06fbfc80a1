/*
 * Wraps a list of UndertakeCheckItem entries; the setter replaces the whole list reference without
 * copying it.
 */
package jeez.pms.bean;

import java.util.List;

public class UndertakeCheckItems {
    private List<UndertakeCheckItem> UndertakeCheckItems;

    public List<UndertakeCheckItem> getUndertakeCheckItems() {
        return UndertakeCheckItems;
    }

    public void setUndertakeCheckItems(List<UndertakeCheckItem> UndertakeCheckItems) {
        this.UndertakeCheckItems = UndertakeCheckItems;
    }
}
