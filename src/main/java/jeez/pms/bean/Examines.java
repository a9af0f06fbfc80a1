/*
 * Holds a list of Examine objects; getList returns null until filled.
 */
package jeez.pms.bean;

import java.util.List;

public class Examines {
    private List<Examine> List;

    public List<Examine> getList() {
        return List;
    }
}
