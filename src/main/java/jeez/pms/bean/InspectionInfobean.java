/*
 * Read-only detail of one inspection: show number, scan time and description as strings, plus
 * attachments and two lists of InspectionInfoItemServiceBill rows. One list is reached through
 * InspectionInfoItems and the other through InspectionInfoItemsServiceBills. Each nested object is
 * null until something assigns it.
 */
package jeez.pms.bean;

public class InspectionInfobean {
    private String ShowNum;
    private String ScanTime;
    private String Desc;
    private InspectionInfoItems InspectionInfoItems;
    private Accessories Accessories;
    private InspectionInfoItemsServiceBills InspectionInfoItemsServiceBills;

    public String getShowNum() {
        return ShowNum;
    }

    public String getScanTime() {
        return ScanTime;
    }

    public String getDesc() {
        return Desc;
    }

    public InspectionInfoItems getInspectionInfoItems() {
        return InspectionInfoItems;
    }

    public Accessories getAccessories() {
        return Accessories;
    }

    public InspectionInfoItemsServiceBills getInspectionInfoItemsServiceBills() {
        return InspectionInfoItemsServiceBills;
    }
}
