/*
 * Wraps a list of TimeMachine entries in a field named List and exposes it through getList.
 */
package jeez.pms.bean;

import java.util.List;

public class TimeMachines {
    private List<TimeMachine> List;

    public List<TimeMachine> getList() {
        return List;
    }
}
