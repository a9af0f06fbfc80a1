/*
 * Wraps a ProtestBill list inside a nested ProtestBills holder, next to an int IsDownloaded.
 * Reading the list chains getProtestBills().getList(), which throws NullPointerException when
 * ProtestBills is null.
 */
package jeez.pms.bean;

import java.util.List;

public class CustomerProtestBill {
    private int IsDownloaded;
    private ProtestBills ProtestBills;

    public int getIsDownloaded() {
        return IsDownloaded;
    }

    public ProtestBills getProtestBills() {
        return ProtestBills;
    }

    public static class ProtestBills {
        private List<ProtestBill> List;

        public List<ProtestBill> getList() {
            return List;
        }
    }
}
