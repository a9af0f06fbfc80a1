// Stand-in for Baidu map's MapStatusUpdate (map renderer, not served): a change of centre and/or zoom.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
    private final LatLng target;
    private final Float zoom;

    MapStatusUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    MapStatus applyTo(MapStatus current) {
        MapStatus.Builder b = new MapStatus.Builder(current);
        if (target != null) {
            b.target(target);
        }
        if (zoom != null) {
            b.zoom(Math.max(3f, Math.min(21f, zoom)));
        }
        return b.build();
    }
}
