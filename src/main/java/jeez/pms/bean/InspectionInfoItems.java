/*
 * Wraps a list of InspectionInfoItemServiceBill rows, the same row type that
 * InspectionInfoItemsServiceBills holds.
 */
package jeez.pms.bean;

import java.util.List;

public class InspectionInfoItems {
    private List<InspectionInfoItemServiceBill> InspectionInfoItemlist;

    public List<InspectionInfoItemServiceBill> getInspectionInfoItemlist() {
        return InspectionInfoItemlist;
    }
}
