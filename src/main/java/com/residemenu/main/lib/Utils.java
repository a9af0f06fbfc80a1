package com.residemenu.main.lib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.Locale;
import java.util.Set;

/** Finds a paired Smartshell bluetooth barcode scanner. */
public class Utils {

    /** the address of the first paired scanner, or null when Bluetooth is off or none is paired */
    public static String checkBlueToothFor() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return null;
        }
        Set<BluetoothDevice> devices;
        try {
            devices = adapter.getBondedDevices();
        } catch (SecurityException e) {
            return null;
        }
        if (devices == null) {
            return null;
        }
        for (BluetoothDevice d : devices) {
            String name = d.getName() == null ? "" : d.getName().toLowerCase(Locale.US);
            if (name.contains("smartshell") || name.contains("scanner")) {
                return d.getAddress();
            }
        }
        return null;
    }
}
