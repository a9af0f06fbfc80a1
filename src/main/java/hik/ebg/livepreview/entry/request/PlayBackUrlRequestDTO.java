/*
 * Names one camera by productKey and deviceName and bounds a time range for its recordings.
 */
package hik.ebg.livepreview.entry.request;

/**
 * Body of recordTimeList and playbackUrl; times are "yyyy-MM-dd HH:mm:ss".
 */
public class PlayBackUrlRequestDTO {
    private String productKey;
    private String deviceName;
    /**
     * TimeUtils produces texts of this form; for a whole day, formatStartTimeOfDay and
     * formatEndTime give 00:00:00 and 23:59:59 of the same date.
     */
    private String beginTime;
    private String endTime;

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

}
