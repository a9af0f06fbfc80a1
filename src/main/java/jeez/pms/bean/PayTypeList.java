/*
 * Wraps PayTypeBean entries in a field also named PayTypeList.
 */
package jeez.pms.bean;

import java.util.List;

public class PayTypeList {
    private List<PayTypeBean> PayTypeList;

    public List<PayTypeBean> getPayTypeList() {
        return PayTypeList;
    }
}
