/*
 * Holds one repair bill row: begin and end dates, failure type and content as strings, and int
 * bill and temporary IDs. All are read-only and 0 or null until filled.
 */
package jeez.pms.bean;

public class RepairRecordBill {
    private String BeginDate;
    private String EndDate;
    private String FailureType;
    private String FailureContent;
    private int BillID;
    private int TempID;

    public String getBeginDate() {
        return BeginDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public String getFailureType() {
        return FailureType;
    }

    public String getFailureContent() {
        return FailureContent;
    }

    public int getBillID() {
        return BillID;
    }

    public int getTempID() {
        return TempID;
    }
}
