/*
 * Wraps a nested FeeLists holder of FeeList rows together with the total amount, base amount and
 * late fee as text. The totals are stored, not computed from the rows, so nothing here makes them
 * match the rows' sums.
 */
package jeez.pms.bean;

import java.util.List;

public class FeeListBean {
    private FeeLists FeeLists;
    private String TotalAmount;
    private String TotalBaseAmount;
    private String TotalLateFee;

    public FeeLists getFeeLists() {
        return FeeLists;
    }

    public String getTotalAmount() {
        return TotalAmount;
    }

    public String getTotalBaseAmount() {
        return TotalBaseAmount;
    }

    public String getTotalLateFee() {
        return TotalLateFee;
    }

    public static class FeeLists {
        private List<FeeList> FeeList;

        public List<FeeList> getFeeList() {
            return FeeList;
        }
    }
}
