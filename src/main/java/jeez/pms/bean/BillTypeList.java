/*
 * Wraps a list of BillTypeBean entries. The getter returns the list itself.
 */
package jeez.pms.bean;

import java.util.List;

public class BillTypeList {
    private List<BillTypeBean> BillTypeList;

    public List<BillTypeBean> getBillTypeList() {
        return BillTypeList;
    }
}
