/*
 * Wraps a list of BussinessUnit entries. The getter returns the list itself.
 */
package jeez.pms.bean;

import java.util.List;

public class BussinessUnits {
    private List<BussinessUnit> List;

    public List<BussinessUnit> getList() {
        return List;
    }
}
