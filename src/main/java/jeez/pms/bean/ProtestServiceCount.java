/*
 * Holds two read-only int counts, ServiceCount and ProtestCount, each 0 until filled.
 */
package jeez.pms.bean;

public class ProtestServiceCount {
    private int ServiceCount;
    private int ProtestCount;

    public int getServiceCount() {
        return ServiceCount;
    }

    public int getProtestCount() {
        return ProtestCount;
    }
}
