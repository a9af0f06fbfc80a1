/*
 * Wraps MerchantNoBean items under a field named MerchantNo; starts null.
 */
package jeez.pms.bean;

import java.util.List;

public class MerchantNoLists {
    private List<MerchantNoBean> MerchantNo;

    public List<MerchantNoBean> getMerchantNo() {
        return MerchantNo;
    }
}
