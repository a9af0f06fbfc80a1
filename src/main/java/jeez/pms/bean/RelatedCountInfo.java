/*
 * Holds five read-only int counts: maintain plans, check records, maintain records, repair records
 * and scan records. The scan count also appears alone in PointRelatedCount.
 */
package jeez.pms.bean;

public class RelatedCountInfo {
    private int MaintainPlanCount;
    private int CheckRecordCount;
    private int MaintainRecordCount;
    private int RepairRecordCount;
    private int ScanRecordCount;

    public int getMaintainPlanCount() {
        return MaintainPlanCount;
    }

    public int getCheckRecordCount() {
        return CheckRecordCount;
    }

    public int getMaintainRecordCount() {
        return MaintainRecordCount;
    }

    public int getRepairRecordCount() {
        return RepairRecordCount;
    }

    public int getScanRecordCount() {
        return ScanRecordCount;
    }
}
