// Stand-in for Baidu location's LocationClient (device location SDK, not served). Fixes come from
// the device's android.location.LocationManager (GPS, then network, then passive last known
// position; coordinates as the device gives them). Listeners hear on the main thread: once on
// start() and requestLocation(), and every scan span (>= 1000 ms) while started. With no position
// the listeners get a TypeCriteriaException location, as the SDK gives.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private BDLocation lastKnown;
    private boolean started;
    private final Runnable periodic = new Runnable() {
        @Override
        public void run() {
            deliver();
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option == null ? new LocationClientOption() : option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(periodic);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(periodic);
    }

    public boolean isStarted() {
        return started;
    }

    /** 0 = request made, 1 = client not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        handler.post(this::deliver);
        return 0;
    }

    public BDLocation getLastKnownLocation() {
        return lastKnown;
    }

    private void deliver() {
        BDLocation location = new BDLocation();
        Location fix = readDevice();
        if (fix != null) {
            // The option's coorType is never applied, so coordinates go out as the device reports
            // them (WGS-84 from GPS), while the Baidu SDK converts them to the requested type such
            // as gcj02.
            location.setLatitude(fix.getLatitude());
            location.setLongitude(fix.getLongitude());
            location.setRadius(fix.getAccuracy());
            location.setLocType(LocationManager.GPS_PROVIDER.equals(fix.getProvider())
                    ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
            location.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(fix.getTime())));
            lastKnown = location;
        }
        for (BDLocationListener l : new ArrayList<>(listeners)) {
            l.onReceiveLocation(location);
        }
    }

    private Location readDevice() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                LocationManager.PASSIVE_PROVIDER}) {
            try {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null) {
                    return l;
                }
            } catch (SecurityException | IllegalArgumentException ignored) {
            }
        }
        return null;
    }
}
