/*
 * Holds a list of TravelApply records behind one getter, with no setter.
 */
package jeez.pms.bean;

import java.util.List;

public class TravelApplies {
    private List<TravelApply> TravelApplies;

    public List<TravelApply> getTravelApplies() {
        return TravelApplies;
    }
}
