package jeez.pms.bean;

public class PointRelatedCount {
    private String ScanRecordCount;

    public String getScanRecordCount() {
        return ScanRecordCount;
    }
}
