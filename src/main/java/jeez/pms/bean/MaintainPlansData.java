/*
 * Wraps the plan list; getMaintianPlans returns it by reference, or null if unset.
 */
package jeez.pms.bean;

import java.util.List;

public class MaintainPlansData {
    private List<MaintainPlan> MaintianPlans;

    public List<MaintainPlan> getMaintianPlans() {
        return MaintianPlans;
    }
}
