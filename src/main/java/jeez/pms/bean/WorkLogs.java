/*
 * Wraps a list of WorkLog entries, exposed through a getter only.
 */
package jeez.pms.bean;

import java.util.List;

public class WorkLogs {
    private List<WorkLog> WorkLogs;

    public List<WorkLog> getWorkLogs() {
        return WorkLogs;
    }
}
