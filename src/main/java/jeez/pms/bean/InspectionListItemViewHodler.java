/*
 * Holds one integer ID that can be read but not set through this class.
 */
package jeez.pms.bean;

public class InspectionListItemViewHodler {
    private int ID;

    public int getID() {
        return ID;
    }
}
