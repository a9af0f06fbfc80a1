/*
 * Holds a scan record as an IsDownloaded string plus a nested BillList whose single list carries
 * the ScanRecordBill entries. Neither top-level field has a setter.
 */
package jeez.pms.bean;

import java.util.List;

public class ScanRecord {
    private String IsDownloaded;
    private BillList Bills;

    public String getIsDownloaded() {
        return IsDownloaded;
    }

    public BillList getBills() {
        return Bills;
    }

    public static class BillList {
        private List<ScanRecordBill> List;

        public List<ScanRecordBill> getList() {
            return List;
        }

        public void setList(List<ScanRecordBill> List) {
            this.List = List;
        }
    }
}
