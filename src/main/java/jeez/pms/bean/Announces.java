/*
 * Wraps a list of Announce objects. getList returns the stored list itself.
 */
package jeez.pms.bean;

import java.util.List;

public class Announces {
    private List<Announce> List;

    public List<Announce> getList() {
        return List;
    }
}
