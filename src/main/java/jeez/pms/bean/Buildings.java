/*
 * Wraps a list of Building entries. The getter returns the list itself.
 */
package jeez.pms.bean;

import java.util.List;

public class Buildings {
    private List<Building> List;

    public List<Building> getList() {
        return List;
    }
}
