/*
 * Wraps a read-only list of Satisfaction entries, held in Lists.
 */
package jeez.pms.bean;

import java.util.List;

public class Satisfactions {
    private List<Satisfaction> Lists;

    public List<Satisfaction> getLists() {
        return Lists;
    }
}
