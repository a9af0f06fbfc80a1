/*
 * Keeps a location client running in the background and posts usable fixes to the server.
 * onStartCommand stores the identifiers from the intent; the first start creates the client, and
 * later starts only ask for a fresh fix. The listener checks shouldStop first, drops fixes that
 * are neither GPS nor network, and sends the rest through upload as a one-item list. onDestroy
 * unregisters and stops the client. Subclasses change the stop rule by overriding shouldStop.
 */
package jeez.pms.mobilesys.gps;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.asynctask.EmployeeLocationAsync;
import jeez.pms.bean.EmployeeLocation;
import jeez.pms.common.CommonHelper;

/**
 * Tracks an out-work (extras "OutID", "Type" = 0, "EmployeeID"): uploads each position fix with
 * AddEmployeeLocation until stopped, or until StopSercvice is set.
 */
public class JeezGPSService extends Service {
    /** set by the out-work screen when the work has ended: the service stops at its next fix */
    public static boolean StopSercvice = false;
    /**
     * Interval given to the location client: 5 × 60 × 1000 = 300000 ms, five minutes.
     */
    static final int SCAN_SPAN = 5 * 60 * 1000;
    private LocationClient mLocationClient;
    private int mOutID, mType, mEmployeeID;

    private final BDAbstractLocationListener mListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Checked before the fix is used, so the fix that arrives after the flag is set is not
            // uploaded.
            if (shouldStop()) {
                stopSelf();
                return;
            }
            if (location == null || (location.getLocType() != BDLocation.TypeGpsLocation
                    && location.getLocType() != BDLocation.TypeNetWorkLocation)) {
                return;
            }
            upload(location.getLatitude(), location.getLongitude());
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent leaves the stored IDs as they were.
        if (intent != null) {
            mOutID = intent.getIntExtra("OutID", 0);
            mType = intent.getIntExtra("Type", 0);
            mEmployeeID = intent.getIntExtra("EmployeeID", 0);
        }
        if (mLocationClient == null) {
            mLocationClient = CommonHelper.baiduLocation(this, SCAN_SPAN);
            mLocationClient.registerLocationListener(mListener);
        } else {
            // A repeated start doesn't register the listener twice; it only requests an immediate
            // fix.
            mLocationClient.requestLocation();
        }
        return START_REDELIVER_INTENT;
    }

    protected boolean shouldStop() {
        return StopSercvice;
    }

    private void upload(double latitude, double longitude) {
        EmployeeLocation location = new EmployeeLocation();
        location.setOutID(mOutID);
        location.setType(mType);
        location.setEmployeeID(mEmployeeID);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        List<EmployeeLocation> list = new ArrayList<EmployeeLocation>();
        list.add(location);
        // Each fix is sent on its own, as XML through EmployeeLocationAsync.
        new EmployeeLocationAsync(this, CommonHelper.createEmployeeLocationListXml(list)).execute();
    }

    @Override
    public void onDestroy() {
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(mListener);
            mLocationClient.stop();
            // Cleared so that a later onStartCommand builds a new client.
            mLocationClient = null;
        }
        super.onDestroy();
    }
}
