// Stand-in for Baidu map's OverlayOptions (map renderer, not served).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    int zIndex;

    abstract Overlay newOverlay();
}
