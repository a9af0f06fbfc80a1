/*
 * Wraps the construction-unit list; getList returns the same reference, or null if never assigned.
 */
package jeez.pms.bean;

import java.util.List;

public class LegacyConstructUnitsbean {
    private List<LegacyConstructUnitbean> List;

    public List<LegacyConstructUnitbean> getList() {
        return List;
    }
}
