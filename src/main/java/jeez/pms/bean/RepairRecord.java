/*
 * Wraps repair record bills behind a String IsDownloaded flag and a BillList whose List holds
 * RepairRecordBill rows.
 */
package jeez.pms.bean;

import java.util.List;

public class RepairRecord {
    private String IsDownloaded;
    private BillList Bills;

    public String getIsDownloaded() {
        return IsDownloaded;
    }

    public BillList getBills() {
        return Bills;
    }

    /**
     * Because BillList is static, it can be created without a RepairRecord instance.
     */
    public static class BillList {
        private List<RepairRecordBill> List;

        public List<RepairRecordBill> getList() {
            return List;
        }

        public void setList(List<RepairRecordBill> List) {
            this.List = List;
        }
    }
}
