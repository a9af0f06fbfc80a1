/*
 * Wraps a read-only list of ReviewMode entries, held in Lists.
 */
package jeez.pms.bean;

import java.util.List;

public class ReviewModes {
    private List<ReviewMode> Lists;

    public List<ReviewMode> getLists() {
        return Lists;
    }
}
