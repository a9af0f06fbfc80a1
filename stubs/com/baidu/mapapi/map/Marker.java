// Stand-in for Baidu map's Marker (map renderer, not served).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    Marker(MarkerOptions options) {
        super(options);
    }

    public LatLng getPosition() {
        return ((MarkerOptions) options).position;
    }

    public BitmapDescriptor getIcon() {
        return ((MarkerOptions) options).icon;
    }
}
