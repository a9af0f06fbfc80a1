/*
 * Wraps a list of ForlounghItem entries behind a single getter, with no setter.
 */
package jeez.pms.bean;

import java.util.List;

public class ForloughItems {
    private List<ForlounghItem> List;

    public List<ForlounghItem> getList() {
        return List;
    }
}
