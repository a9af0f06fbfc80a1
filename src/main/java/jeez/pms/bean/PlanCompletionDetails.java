/*
 * Wraps the list of PlanCompletionDetail rows; the setter stores the caller's list reference
 * uncopied, and the field is null until set.
 */
package jeez.pms.bean;

import java.util.List;

public class PlanCompletionDetails {
    private List<PlanCompletionDetail> PlanCompletionDetails;

    public List<PlanCompletionDetail> getPlanCompletionDetails() {
        return PlanCompletionDetails;
    }

    public void setPlanCompletionDetails(List<PlanCompletionDetail> PlanCompletionDetails) {
        this.PlanCompletionDetails = PlanCompletionDetails;
    }
}
