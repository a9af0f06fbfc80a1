/*
 * Links an account to one camera, named by the same productKey and deviceName pair the video and
 * playback requests use; it has no project, time or paging fields.
 */
package hik.ebg.livepreview.entry.request;

public class SaveBrowseRecordRequestDTO {
    private String accountId;
    private String deviceName;
    private String productKey;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

}
