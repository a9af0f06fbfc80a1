/*
 * Serializable bean that carries a device name, an oprate string and a product key through plain
 * getters and setters. Lists of it are sent in collect requests and returned in collect results.
 */
package hik.ebg.livepreview.videopreview.video.bean;

import java.io.Serializable;

public class CollectVideoList implements Serializable {

    private String deviceName;

    private String oprate;

    private String productKey;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getOprate() {
        return oprate;
    }

    public void setOprate(String oprate) {
        this.oprate = oprate;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }
}
