/*
 * Read-only summary of a maintenance plan bill: bill number, plan name, type, level, period,
 * employee and content as strings, plus the int MsgId and TempID. Level and period are plain text,
 * not parsed values, and no method assigns any field, so the ints read 0 unless set from outside.
 */
package jeez.pms.bean;

public class MaintainPlanBill {
    private String BillNo;
    private String PlanName;
    private String MaintainType;
    private String MaintainLevel;
    private String MaintainPeriod;
    private String Employee;
    private String Content;
    private int MsgId;
    private int TempID;

    public String getBillNo() {
        return BillNo;
    }

    public String getPlanName() {
        return PlanName;
    }

    public String getMaintainType() {
        return MaintainType;
    }

    public String getMaintainLevel() {
        return MaintainLevel;
    }

    public String getMaintainPeriod() {
        return MaintainPeriod;
    }

    public String getEmployee() {
        return Employee;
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
