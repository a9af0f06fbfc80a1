/*
 * Read-only record of maintenance bills: a downloaded marker kept as a string, and a nested
 * BillList whose list has both getter and setter.
 */
package jeez.pms.bean;

import java.util.List;

public class MaintainRecord {
    private String IsDownloaded;
    private BillList Bills;

    public String getIsDownloaded() {
        return IsDownloaded;
    }

    public BillList getBills() {
        return Bills;
    }

    /**
     * Static, so it can be created without an outer MaintainRecord instance.
     */
    public static class BillList {
        private List<MaintainRecordBill> List;

        public List<MaintainRecordBill> getList() {
            return List;
        }

        public void setList(List<MaintainRecordBill> List) {
            this.List = List;
        }
    }
}
