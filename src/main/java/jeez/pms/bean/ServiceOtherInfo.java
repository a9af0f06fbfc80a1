/*
 * Read-only holder for further service bill details: start and end times, ManMinute, DoneServict,
 * Result, IsPass and IsTmpToll, ServiceToll and OtherAmount, and a Materials object.
 */
package jeez.pms.bean;

public class ServiceOtherInfo {
    private String StartTime;
    private String EndTime;
    private String ManMinute;
    private String DoneServict;
    private String Result;
    /**
     * IsPass and IsTmpToll are ints, not booleans, and read 0 when unfilled. ServiceToll,
     * OtherAmount and ManMinute are strings, so any arithmetic needs parsing first.
     */
    private int IsPass;
    private int IsTmpToll;
    private String ServiceToll;
    private String OtherAmount;
    private Materials Materials;

    public String getStartTime() {
        return StartTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public String getManMinute() {
        return ManMinute;
    }

    public String getDoneServict() {
        return DoneServict;
    }

    public String getResult() {
        return Result;
    }

    public int getIsPass() {
        return IsPass;
    }

    public int getIsTmpToll() {
        return IsTmpToll;
    }

    public String getServiceToll() {
        return ServiceToll;
    }

    public String getOtherAmount() {
        return OtherAmount;
    }

    public Materials getMaterials() {
        return Materials;
    }
}
