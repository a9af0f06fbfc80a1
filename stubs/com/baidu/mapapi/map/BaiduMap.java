// Stand-in for Baidu map's BaiduMap (map renderer, not served): keeps the overlays, centre, zoom and
// location dot it is given, redraws its MapView and reports status changes and marker taps.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int REASON_DEVELOPER_CHANGE = 3;

    private final MapView view;
    final List<Overlay> overlays = new ArrayList<>();
    private MapStatus status = new MapStatus(new LatLng(39.914935, 116.403119), 12f);
    MyLocationData myLocationData;
    boolean myLocationEnabled;
    private MyLocationConfiguration myLocationConfiguration;
    private boolean buildingsEnabled = true;
    private OnMapStatusChangeListener statusListener;
    OnMarkerClickListener markerClickListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    BaiduMap(MapView view) {
        this.view = view;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update == null) {
            return;
        }
        status = update.applyTo(status);
        view.invalidate();
        final MapStatus changed = status;
        final OnMapStatusChangeListener listener = statusListener;
        if (listener != null) {
            handler.post(() -> {
                listener.onMapStatusChangeStart(changed);
                listener.onMapStatusChangeStart(changed, REASON_DEVELOPER_CHANGE);
                listener.onMapStatusChange(changed);
                listener.onMapStatusChangeFinish(changed);
            });
        }
    }

    public Overlay addOverlay(OverlayOptions options) {
        if (options == null) {
            return null;
        }
        Overlay overlay = options.newOverlay();
        overlay.map = this;
        overlays.add(overlay);
        view.invalidate();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        view.invalidate();
    }

    public void clear() {
        for (Overlay o : overlays) {
            o.map = null;
        }
        overlays.clear();
        view.invalidate();
    }

    public void hideInfoWindow() {
        // Only redraws, as this stub keeps no info window; the SDK hides the window opened with
        // showInfoWindow.
        view.invalidate();
    }

    public void setBuildingsEnabled(boolean enabled) {
        // Stored but never read here, so it changes nothing drawn; the SDK turns 3D buildings on
        // or off.
        buildingsEnabled = enabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.invalidate();
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        // Kept but never read here; the SDK uses it for the location dot's mode and icon.
        myLocationConfiguration = configuration;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        view.invalidate();
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
