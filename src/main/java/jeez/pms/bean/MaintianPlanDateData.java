/*
 * Serializable wrapper around a list of Plan entries, returned by reference.
 */
package jeez.pms.bean;

import java.io.Serializable;
import java.util.List;

public class MaintianPlanDateData implements Serializable {
    private List<Plan> Plans;

    public List<Plan> getPlans() {
        return Plans;
    }
}
