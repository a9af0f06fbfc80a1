/*
 * Wraps MoneyTypeBean items in MoenyTypeList, null until filled.
 */
package jeez.pms.bean;

import java.util.List;

public class MoneyTypeList {
    private List<MoneyTypeBean> MoenyTypeList;

    public List<MoneyTypeBean> getMoenyTypeList() {
        return MoenyTypeList;
    }
}
