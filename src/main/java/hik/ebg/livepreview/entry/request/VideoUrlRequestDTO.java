/*
 * Names one camera by productKey and deviceName, the same pair PlayBackUrlRequestDTO uses, but
 * with no time range.
 */
package hik.ebg.livepreview.entry.request;

public class VideoUrlRequestDTO {
    private String productKey;
    private String deviceName;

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

}
