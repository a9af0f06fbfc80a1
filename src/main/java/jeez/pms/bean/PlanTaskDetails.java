/*
 * Wraps PlanManage's task list; serializing it also writes the list and each PlanTaskDetail in it.
 */
package jeez.pms.bean;

import java.io.Serializable;
import java.util.List;

public class PlanTaskDetails implements Serializable {
    private List<PlanTaskDetail> PlanTaskDetails;

    public List<PlanTaskDetail> getPlanTaskDetails() {
        return PlanTaskDetails;
    }
}
