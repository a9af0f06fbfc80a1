/*
 * Read-only meter figures: LastReadCount, LastCount, LastLastCount and AbnormalRatio, all doubles
 * that default to 0.0 until set.
 */
package jeez.pms.bean;

public class LastMeter {
    private double LastReadCount;
    private double LastCount;
    private double LastLastCount;
    private double AbnormalRatio;

    public double getLastReadCount() {
        return LastReadCount;
    }

    public double getLastCount() {
        return LastCount;
    }

    public double getLastLastCount() {
        return LastLastCount;
    }

    public double getAbnormalRatio() {
        return AbnormalRatio;
    }
}
