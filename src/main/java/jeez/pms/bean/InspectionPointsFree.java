/*
 * Wraps the list of free inspection points together with an IsDownloaded flag kept as an int. Both
 * are read-only here.
 */
package jeez.pms.bean;

import java.util.List;

public class InspectionPointsFree {
    private int IsDownloaded;
    private List<InspectionPointFree> InspectionPointFrees;

    public int getIsDownloaded() {
        return IsDownloaded;
    }

    public List<InspectionPointFree> getInspectionPointFrees() {
        return InspectionPointFrees;
    }
}
