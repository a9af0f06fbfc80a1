/*
 * Holds one UI right ID; because there is no setter, UIRightDb.item writes the ID by reflection.
 */
package jeez.pms.bean;

public class UIRightItem {
    private int ID;

    public int getID() {
        return ID;
    }
}
