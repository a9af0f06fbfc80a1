// Stand-in for Baidu map's Overlay (map renderer, not served): something drawn on the map.
package com.baidu.mapapi.map;

public class Overlay {
    final OverlayOptions options;
    BaiduMap map;

    Overlay(OverlayOptions options) {
        this.options = options;
    }

    public int getZIndex() {
        return options.zIndex;
    }

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
            map = null;
        }
    }
}
