/*
 * Read-only row of inspection information tied to a service bill: bill number, content, status,
 * name, value and result, all strings with getters only.
 */
package jeez.pms.bean;

public class InspectionInfoItemServiceBill {
    private String BillNo;
    private String Content;
    private String Status;
    private String Name;
    private String Value;
    private String Result;

    public String getBillNo() {
        return BillNo;
    }

    public String getContent() {
        return Content;
    }

    public String getStatus() {
        return Status;
    }

    public String getName() {
        return Name;
    }

    public String getValue() {
        return Value;
    }

    public String getResult() {
        return Result;
    }
}
