/*
 * A second wrapper over InspectionInfoItemServiceBill rows, told apart from InspectionInfoItems
 * only by its field name.
 */
package jeez.pms.bean;

import java.util.List;

public class InspectionInfoItemsServiceBills {
    private List<InspectionInfoItemServiceBill> InspectionInfoItemServiceBilllist;

    public List<InspectionInfoItemServiceBill> getInspectionInfoItemServiceBilllist() {
        return InspectionInfoItemServiceBilllist;
    }
}
