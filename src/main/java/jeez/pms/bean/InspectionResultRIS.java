/*
 * Wraps the list of InspectionResultRI entries behind one getter.
 */
package jeez.pms.bean;

import java.util.List;

public class InspectionResultRIS {
    private List<InspectionResultRI> InspectionResultRI;

    public List<InspectionResultRI> getInspectionResultRI() {
        return InspectionResultRI;
    }
}
