/*
 * Wraps a read-only list of Affix records behind one getter.
 */
package jeez.pms.bean;

import java.util.List;

public class Affixs {
    private List<Affix> Affixs;

    public List<Affix> getAffixs() {
        return Affixs;
    }
}
