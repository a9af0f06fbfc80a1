/*
 * Wraps a list of License entries, returned by reference and null until assigned.
 */
package jeez.pms.bean;

import java.util.List;

public class Licenses {
    private List<License> List;

    public List<License> getList() {
        return List;
    }
}
