/*
 * Wraps a list of BankNameBean entries. The getter returns the list itself.
 */
package jeez.pms.bean;

import java.util.List;

public class BankNameList {
    private List<BankNameBean> BankNameList;

    public List<BankNameBean> getBankNameList() {
        return BankNameList;
    }
}
