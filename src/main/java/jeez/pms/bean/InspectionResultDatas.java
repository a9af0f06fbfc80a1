/*
 * Wraps a single InspectionResultRIS, reached through one getter.
 */
package jeez.pms.bean;

public class InspectionResultDatas {
    private InspectionResultRIS InspectionResult;

    public InspectionResultRIS getInspectionResult() {
        return InspectionResult;
    }
}
