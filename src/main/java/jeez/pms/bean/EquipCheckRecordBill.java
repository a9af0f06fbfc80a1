/*
 * Read-only record of one equipment check: employee, date, period, result and content as text,
 * plus MsgId and TempID numbers. With no setters, its fields stay null or 0 unless written
 * directly.
 */
package jeez.pms.bean;

public class EquipCheckRecordBill {
    private String Employee;
    private String CheckDate;
    private String Period;
    private String Result;
    private String Content;
    private int MsgId;
    private int TempID;

    public String getEmployee() {
        return Employee;
    }

    public String getCheckDate() {
        return CheckDate;
    }

    public String getPeriod() {
        return Period;
    }

    public String getResult() {
        return Result;
    }

    public String getContent() {
        return Content;
    }

    public int getMsgId() {
        return MsgId;
    }

    public int getTempID() {
        return TempID;
    }
}
