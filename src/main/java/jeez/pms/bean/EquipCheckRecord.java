/*
 * Wraps a numeric IsDownloaded value and a nested Bills holder of EquipCheckRecordBill rows,
 * reached as getBills().getList(), where either step may return null.
 */
package jeez.pms.bean;

import java.util.List;

public class EquipCheckRecord {
    private int IsDownloaded;
    private Bills Bills;

    public int getIsDownloaded() {
        return IsDownloaded;
    }

    public Bills getBills() {
        return Bills;
    }

    public static class Bills {
        private List<EquipCheckRecordBill> List;

        public List<EquipCheckRecordBill> getList() {
            return List;
        }
    }
}
