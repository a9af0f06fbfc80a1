/*
 * Wraps the SeverityLevel list; the getter hands back the stored reference.
 */
package jeez.pms.bean;

import java.util.List;

public class SeverityLevels {
    private List<SeverityLevel> List;

    public List<SeverityLevel> getList() {
        return List;
    }
}
