/*
 * Holds a single read-only total count that starts at 0.
 */
package jeez.pms.bean;

public class NotiCount {
    private int TotalCount;

    public int getTotalCount() {
        return TotalCount;
    }
}
