/*
 * Wraps the List field of BussinessManage items, which getList returns unchanged.
 */
package jeez.pms.bean;

import java.util.List;

public class BussinessManages {
    private List<BussinessManage> List;

    public List<BussinessManage> getList() {
        return List;
    }
}
