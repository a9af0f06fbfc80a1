/*
 * Names a parent item and holds its UndertakeCheckItems; the checks can be replaced through the
 * setter, but the name is read-only here.
 */
package jeez.pms.bean;

public class ParentItem {
    private UndertakeCheckItems UndertakeCheckItems;
    private String ParentItemName;

    public UndertakeCheckItems getUndertakeCheckItems() {
        return UndertakeCheckItems;
    }

    public void setUndertakeCheckItems(UndertakeCheckItems UndertakeCheckItems) {
        this.UndertakeCheckItems = UndertakeCheckItems;
    }

    public String getParentItemName() {
        return ParentItemName;
    }
}
