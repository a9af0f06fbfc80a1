/*
 * Owns one GATT connection at a time and reports its progress only by broadcast. connect opens or
 * reuses the GATT; once connected it discovers services, picks the first writable characteristic,
 * queues the notification descriptors and writes them one by one. ACTION_GATT_SERVICES_DISCOVERED
 * goes out when that queue is empty, so writes belong after it. Incoming values arrive as
 * ACTION_DATA_AVAILABLE with EXTRA_DATA.
 */
package jeez.pms.mobilesys.opendoor;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Queue;
import java.util.UUID;

/**
 * BLE GATT link to a door controller for OpenDoorBluetoothUtil: connects to an address, picks the
 * door's writable and notifying characteristics once services are discovered, writes orders and
 * broadcasts the com.example.bluetooth.le.* actions the util listens to.
 */
public class BluetoothLeService extends Service {
    private static final String TAG = "BluetoothLeService";
    public static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    public static final String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";
    /**
     * The standard Client Characteristic Configuration descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it asks the device to push changes.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Null until discovery finds a writable characteristic and again after a disconnect or close;
     * write fails while it is null.
     */
    private BluetoothGattCharacteristic mWriteCharacteristic;
    /**
     * Lets connect reuse the existing GATT when the same address is asked for again.
     */
    private String mBluetoothDeviceAddress;
    /**
     * GATT runs one operation at a time, so each descriptor is written only after the previous
     * onDescriptorWrite.
     */
    private final Queue<BluetoothGattDescriptor> mPendingDescriptors = new ArrayDeque<>();

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding releases the GATT connection.
        close();
        return super.onUnbind(intent);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcastUpdate(ACTION_GATT_CONNECTED, null);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mWriteCharacteristic = null;
                broadcastUpdate(ACTION_GATT_DISCONNECTED, null);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // On failure nothing is broadcast, so listeners never get
            // ACTION_GATT_SERVICES_DISCOVERED for this attempt.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.w(TAG, "onServicesDiscovered: " + status);
                return;
            }
            mPendingDescriptors.clear();
            for (BluetoothGattService service : gatt.getServices()) {
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    int p = c.getProperties();
                    // Only the first writable characteristic, in the order getServices returns
                    // them, is kept.
                    if (mWriteCharacteristic == null && (p & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                        mWriteCharacteristic = c;
                    }
                    if ((p & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        // This enables local delivery only; the descriptor write tells the device
                        // to send.
                        gatt.setCharacteristicNotification(c, true);
                        BluetoothGattDescriptor d = c.getDescriptor(CLIENT_CONFIG);
                        if (d != null) {
                            d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            mPendingDescriptors.add(d);
                        }
                    }
                }
            }
            writeNextDescriptor(gatt);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor d, int status) {
            // Runs on success and failure alike, so the queue keeps draining.
            writeNextDescriptor(gatt);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) broadcastUpdate(ACTION_DATA_AVAILABLE, c.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
            broadcastUpdate(ACTION_DATA_AVAILABLE, c.getValue());
        }
    };

    private void writeNextDescriptor(BluetoothGatt gatt) {
        BluetoothGattDescriptor d = mPendingDescriptors.poll();
        // An empty queue means setup is done and the link can take writes.
        if (d == null) {
            broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED, null);
            return;
        }
        // A write that cannot start brings no callback, so the next descriptor is tried at once.
        if (!gatt.writeDescriptor(d)) writeNextDescriptor(gatt);
    }

    private void broadcastUpdate(String action, byte[] data) {
        Intent intent = new Intent(action);
        if (data != null && data.length > 0) intent.putExtra(EXTRA_DATA, data);
        sendBroadcast(intent);
    }

    /** The adapter, or null when the device has no Bluetooth. */
    public BluetoothAdapter initialize() {
        if (mBluetoothAdapter == null) {
            BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (manager != null) mBluetoothAdapter = manager.getAdapter();
        }
        return mBluetoothAdapter;
    }

    public boolean connect(String address) {
        if (initialize() == null || address == null) return false;
        // For the same address with a live GATT, the existing object reconnects instead of a new
        // one being opened.
        if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
            return mBluetoothGatt.connect();
        }
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) return false;
        // Any previous GATT is closed before a new one replaces it.
        if (mBluetoothGatt != null) mBluetoothGatt.close();
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        mBluetoothDeviceAddress = address;
        return true;
    }

    public void disconnect() {
        // Drops only the link; the GATT object stays for a later connect, and close releases it.
        if (mBluetoothGatt != null) mBluetoothGatt.disconnect();
    }

    public void close() {
        if (mBluetoothGatt == null) return;
        mBluetoothGatt.close();
        mBluetoothGatt = null;
        mBluetoothDeviceAddress = null;
        mWriteCharacteristic = null;
    }

    public boolean WriteValue(String value) {
        // Sent in one write, using the platform default charset.
        return value != null && write(value.getBytes());
    }

    /** Writes data in packets of at most packetSize bytes. */
    public boolean WriteValue(byte[] data, int packetSize) {
        if (data == null) return false;
        // With packetSize 20, 45 bytes go out as 20, 20 and 5, with a 20 ms pause after each; the
        // first failed write returns false.
        for (int i = 0; i < data.length; i += packetSize) {
            if (!write(Arrays.copyOfRange(data, i, Math.min(data.length, i + packetSize)))) return false;
            SystemClock.sleep(20);
        }
        return true;
    }

    private boolean write(byte[] bytes) {
        // Fails with no connection or before discovery found a writable characteristic.
        if (mBluetoothGatt == null || mWriteCharacteristic == null) return false;
        mWriteCharacteristic.setValue(bytes);
        return mBluetoothGatt.writeCharacteristic(mWriteCharacteristic);
    }
}
