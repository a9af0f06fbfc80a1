/*
 * Summary row for one service bill: received time, status text and StatusID, content, and BillID
 * and TempID. No field has a setter, so ints never filled read 0 and strings read null.
 */
package jeez.pms.bean;

public class ServiceBill {
    private String RecTime;
    private String Status;
    private String Content;
    private int BillID;
    private int StatusID;
    private int TempID;

    public String getRecTime() {
        return RecTime;
    }

    public String getStatus() {
        return Status;
    }

    public String getContent() {
        return Content;
    }

    public int getBillID() {
        return BillID;
    }

    public int getStatusID() {
        return StatusID;
    }

    public int getTempID() {
        return TempID;
    }
}
