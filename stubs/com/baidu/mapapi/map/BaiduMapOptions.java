// Stand-in for Baidu map's BaiduMapOptions (map renderer, not served).
package com.baidu.mapapi.map;

public class BaiduMapOptions {
    boolean scaleControlEnabled = true;
    boolean zoomControlsEnabled = true;

    public BaiduMapOptions scaleControlEnabled(boolean enabled) {
        scaleControlEnabled = enabled;
        return this;
    }

    public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
        return this;
    }
}
