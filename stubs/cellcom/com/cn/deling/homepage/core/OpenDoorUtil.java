// Stand-in for the Cellcom/Deling door SDK's OpenDoorUtil (vendor BLE device SDK, not served). The
// doors in range are the devices the phone's Bluetooth adapter knows (bonded devices); a key opens
// the door whose device name or address equals its pid. States reported through onOpening:
// 0 Bluetooth off, 1 no keys, 5 no door device in range, 8 opened (the opened door is logged).
package cellcom.com.cn.deling.homepage.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import cellcom.com.cn.deling.bean.KeyInfo;

public class OpenDoorUtil {
    public static final int STATE_BLUETOOTH_OFF = 0;
    public static final int STATE_NO_KEYS = 1;
    public static final int STATE_NO_DEVICE = 5;
    public static final int STATE_OPENED = 8;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IOpenDoorCallBack callBack;
    private List<KeyInfo> keys = new ArrayList<>();

    private OpenDoorUtil(IOpenDoorCallBack callBack) {
        this.callBack = callBack;
    }

    public static OpenDoorUtil openDoorInit(Context context) {
        return new OpenDoorUtil(context instanceof IOpenDoorCallBack ? (IOpenDoorCallBack) context : null);
    }

    /** 0 ready, -4 the device has no Bluetooth LE, -1 no Bluetooth adapter. */
    public int bleInit(Context context) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return -4;
        }
        return BluetoothAdapter.getDefaultAdapter() == null ? -1 : 0;
    }

    public void setMyKeys(List<KeyInfo> keyInfos) {
        keys = keyInfos == null ? new ArrayList<>() : new ArrayList<>(keyInfos);
    }

    public void openTheDoorByClick() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        int state;
        if (keys.isEmpty()) {
            state = STATE_NO_KEYS;
        } else if (adapter == null || !adapter.isEnabled()) {
            state = STATE_BLUETOOTH_OFF;
        } else {
            KeyInfo key = findKeyInRange(adapter);
            state = key == null ? STATE_NO_DEVICE : STATE_OPENED;
            if (key != null) {
                Log.i("OpenDoorUtil", "opened door " + key.getPid() + " lock " + key.getLock_id());
            }
        }
        final int result = state;
        handler.post(() -> {
            if (callBack != null) {
                callBack.onOpening(result);
            }
        });
    }

    private KeyInfo findKeyInRange(BluetoothAdapter adapter) {
        try {
            Set<BluetoothDevice> devices = adapter.getBondedDevices();
            if (devices == null) {
                return null;
            }
            for (KeyInfo key : keys) {
                for (BluetoothDevice d : devices) {
                    String pid = key.getPid();
                    if (pid != null && (pid.equalsIgnoreCase(d.getName()) || pid.equalsIgnoreCase(d.getAddress()))) {
                        return key;
                    }
                }
            }
        } catch (SecurityException e) {
            Log.w("OpenDoorUtil", "no Bluetooth permission");
        }
        return null;
    }

    public interface IOpenDoorCallBack {
        void onOpening(int state);
    }
}
