/*
 * Holds a list of Fitting objects; getList returns null until filled.
 */
package jeez.pms.bean;

import java.util.List;

public class Fittings {
    private List<Fitting> List;

    public List<Fitting> getList() {
        return List;
    }
}
