/*
 * Read-only maintenance record entry with begin and end dates as strings, content, BillID and
 * TempID; no method assigns them, so the ints read 0 unless set from outside.
 */
package jeez.pms.bean;

public class MaintainRecordBill {
    private String BeginDate;
    private String EndDate;
    private String Content;
    private int BillID;
    private int TempID;

    public String getBeginDate() {
        return BeginDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public String getContent() {
        return Content;
    }

    public int getBillID() {
        return BillID;
    }

    public int getTempID() {
        return TempID;
    }
}
