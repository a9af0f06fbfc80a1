/*
 * Holds one read-only scan record count, 0 until filled.
 */
package jeez.pms.bean;

public class PointRelatedCount {
    private int ScanRecordCount;

    public int getScanRecordCount() {
        return ScanRecordCount;
    }
}
