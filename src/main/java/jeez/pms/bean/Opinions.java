/*
 * Wraps Opinion entries in a field also named Opinions; starts null.
 */
package jeez.pms.bean;

import java.util.List;

public class Opinions {
    private List<Opinion> Opinions;

    public List<Opinion> getOpinions() {
        return Opinions;
    }
}
