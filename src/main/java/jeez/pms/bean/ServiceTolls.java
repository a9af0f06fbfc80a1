/*
 * Wraps the list of ServiceToll entries and returns the stored list itself.
 */
package jeez.pms.bean;

import java.util.List;

public class ServiceTolls {
    private List<ServiceToll> Lists;

    public List<ServiceToll> getLists() {
        return Lists;
    }
}
