package jeez.pms.bean;

import java.util.List;

public class CustomerProtestBill {
    private int IsDownloaded;
    private CustomerProtestBill.ProtestBills ProtestBills;

    public int getIsDownloaded() {
        return IsDownloaded;
    }

    public CustomerProtestBill.ProtestBills getProtestBills() {
        return ProtestBills;
    }

    public static class ProtestBills {

        private List<ProtestBill> List;

        public List<ProtestBill> getList() {
            return List;
        }
    }
}
