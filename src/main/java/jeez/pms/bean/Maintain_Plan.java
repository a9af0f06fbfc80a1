/*
 * Same shape as MaintainRecord but listing MaintainPlanBill: a string downloaded marker plus a
 * static nested BillList with a settable list.
 */
package jeez.pms.bean;

import java.util.List;

public class Maintain_Plan {
    private String IsDownloaded;
    private BillList Bills;

    public String getIsDownloaded() {
        return IsDownloaded;
    }

    public BillList getBills() {
        return Bills;
    }

    public static class BillList {
        private List<MaintainPlanBill> List;

        public List<MaintainPlanBill> getList() {
            return List;
        }

        public void setList(List<MaintainPlanBill> List) {
            this.List = List;
        }
    }
}
