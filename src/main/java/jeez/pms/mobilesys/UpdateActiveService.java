/*
 * A started service that runs a self-rescheduling Runnable on the main looper. Each tick checks
 * the network and, when connected, sends the report on a new thread. onStartCommand starts the
 * loop once, onDestroy removes it, and the static isStart flag reflects whether the loop runs.
 */
package jeez.pms.mobilesys;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.HashMap;

import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.SelfInfoDb;
import jeez.pms.common.ServiceHelper;

/**
 * While the user is logged in, tells the server every INTERVAL that this client is active
 * ("UpdateLoginActiveState" with ClientID and isLogin=true).
 */
public class UpdateActiveService extends Service {

    public static boolean isStart;
    /**
     * Stops a second onStartCommand from posting a second loop.
     */
    private boolean ticking;
    /**
     * 5 × 60 × 1000 = 300000 ms, that is five minutes.
     */
    static final long INTERVAL = 5 * 60 * 1000;

    /**
     * Main-looper handler, so ticks run on the UI thread and must not block; the network call is
     * moved to its own thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        public void run() {
            report();
            // Rescheduled after each report, so the first report goes out at once and later ones
            // follow every INTERVAL until the callbacks are removed.
            handler.postDelayed(this, INTERVAL);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!ticking) {
            ticking = isStart = true;
            handler.post(tick);
        }
        // A recreated instance starts with ticking false, so the loop starts again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Removing the pending tick ends the loop, but a report thread already running still
        // finishes.
        handler.removeCallbacks(tick);
        isStart = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void report() {
        // Offline ticks skip the report but keep the schedule.
        if (!CommonHelper.isConnectNet(this)) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                try {
                    SelfInfoDb db = new SelfInfoDb();
                    String clientId = db.getClientID();
                    // The shared database is closed once the client ID is read, before the network
                    // call.
                    DatabaseManager.getInstance().closeDatabase();
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("ClientID", clientId);
                    map.put("isLogin", true);
                    ServiceHelper.Invoke("UpdateLoginActiveState", map, UpdateActiveService.this);
                } catch (Exception ignored) {
                    // the next tick tries again
                }
            }
        }).start();
    }
}
