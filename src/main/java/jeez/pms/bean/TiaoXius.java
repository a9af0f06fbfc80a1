/*
 * Holds a list of TiaoXiu entries behind a single getter, with no setter.
 */
package jeez.pms.bean;

import java.util.List;

public class TiaoXius {
    private List<TiaoXiu> TiaoXius;

    public List<TiaoXiu> getTiaoXius() {
        return TiaoXius;
    }
}
