/*
 * Summarizes one protest bill: time, status text and int status ID, content, and int bill and
 * temporary IDs, all read-only and 0 or null until filled.
 */
package jeez.pms.bean;

public class ProtestBill {
    private String ProtestTime;
    private String Status;
    private String Content;
    private int BillID;
    private int StatusID;
    private int TempID;

    public String getProtestTime() {
        return ProtestTime;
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
