// Stand-in for the Lope smart-lock SDK's LopeAPI (vendor BLE device SDK, not served). The locks in
// range are the devices the phone's Bluetooth adapter knows (bonded devices, by address). init()
// refuses an empty or placeholder (YOUR_...) app key. A scan reports each lock in range at once
// (when asked) and all of them when the duration ends; openLock opens a lock in range given a
// key, and logs the lock it opened. Callbacks run on the main thread.
package com.lope.smartlife.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.lope.smartlife.frame.model.Lock;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class LopeAPI {
    public static final int FAIL_KEY = 2;
    public static final int FAIL_NO_LOCK = 4;
    public static final int FAIL_BLUETOOTH_OFF = 6;
    private static final LopeAPI INSTANCE = new LopeAPI();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ILopeStateListener listener;
    private Runnable scanEnd;

    public static LopeAPI get() {
        return INSTANCE;
    }

    public void setListener(ILopeStateListener listener) {
        this.listener = listener;
    }

    public void init(String appKey) {
        final boolean ok = !TextUtils.isEmpty(appKey) && !appKey.startsWith("YOUR_");
        if (!ok) {
            Log.e("LopeAPI", "app key refused: " + appKey);
        }
        handler.post(() -> {
            if (listener != null) {
                if (ok) {
                    listener.onInitSuccess();
                } else {
                    listener.onInitFail();
                }
            }
        });
    }

    public void startScan(final int duration, final boolean immediately) {
        stopScan();
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            handler.post(() -> {
                if (listener != null) {
                    listener.onScanFail(FAIL_BLUETOOTH_OFF);
                }
            });
            return;
        }
        final List<Lock> found = locksInRange(adapter);
        handler.post(() -> {
            if (listener != null) {
                listener.onScanning();
                if (immediately) {
                    for (Lock lock : found) {
                        listener.onScanDetectedImmediately(lock);
                    }
                }
            }
        });
        scanEnd = () -> {
            scanEnd = null;
            if (listener != null) {
                listener.onScanDetectedTogether(found);
            }
        };
        handler.postDelayed(scanEnd, duration);
    }

    public void stopScan() {
        if (scanEnd != null) {
            handler.removeCallbacks(scanEnd);
            scanEnd = null;
        }
    }

    public void openLock(final String mac, final String key, final String fwVersion) {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        final int failure;
        if (adapter == null || !adapter.isEnabled()) {
            failure = FAIL_BLUETOOTH_OFF;
        } else if (TextUtils.isEmpty(mac) || !inRange(adapter, mac)) {
            failure = FAIL_NO_LOCK;
        } else if (TextUtils.isEmpty(key)) {
            failure = FAIL_KEY;
        } else {
            failure = 0;
        }
        Log.i("LopeAPI", "openLock " + mac + (failure == 0 ? " opened" : " failed " + failure));
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            if (failure != 0) {
                listener.onOpenFailed(failure);
                return;
            }
            listener.onConnected();
            listener.onOpenSuccess();
            listener.onDisconnected();
        });
    }

    private static List<Lock> locksInRange(BluetoothAdapter adapter) {
        List<Lock> locks = new ArrayList<>();
        try {
            Set<BluetoothDevice> devices = adapter.getBondedDevices();
            if (devices != null) {
                for (BluetoothDevice d : devices) {
                    locks.add(new Lock(d.getAddress(), d.getName(), ""));
                }
            }
        } catch (SecurityException e) {
            Log.w("LopeAPI", "no Bluetooth permission");
        }
        return locks;
    }

    private static boolean inRange(BluetoothAdapter adapter, String mac) {
        for (Lock lock : locksInRange(adapter)) {
            if (mac.equalsIgnoreCase(lock.getMac())) {
                return true;
            }
        }
        return false;
    }
}
