package jeez.pms.bean;

public class RelatedCountInfo {
    private String MaintainPlanCount;
    private String CheckRecordCount;
    private String MaintainRecordCount;
    private String RepairRecordCount;
    private String ScanRecordCount;

    public String getMaintainPlanCount() {
        return MaintainPlanCount;
    }

    public String getCheckRecordCount() {
        return CheckRecordCount;
    }

    public String getMaintainRecordCount() {
        return MaintainRecordCount;
    }

    public String getRepairRecordCount() {
        return RepairRecordCount;
    }

    public String getScanRecordCount() {
        return ScanRecordCount;
    }
}
