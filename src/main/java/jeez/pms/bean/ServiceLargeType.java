/*
 * Wraps a list of LargeType entries and returns the stored reference itself.
 */
package jeez.pms.bean;

import java.util.List;

public class ServiceLargeType {
    private List<LargeType> Type;

    public List<LargeType> getType() {
        return Type;
    }
}
