package com.rx.bluetooth.entry.bean;

import android.bluetooth.BluetoothDevice;

import java.util.Arrays;

/**
 * A door controller seen in a scan. Two beans are the same door when their addresses match.
 * The random type is the challenge the door advertises in its manufacturer data (AD type 0xFF,
 * after the two company id bytes); the open command must carry it.
 */
public class BluetoothDeviceBean {
    private BluetoothDevice device;
    private String address;
    private String name;
    private byte[] randomType;

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte[] getRandomType() {
        return randomType;
    }

    /**
     * Reads the random from a raw advertising record; none found leaves it null.
     */
    public void setRandomType(byte[] scanRecord) {
        randomType = null;
        if (scanRecord == null) {
            return;
        }
        int i = 0;
        while (i < scanRecord.length) {
            int len = scanRecord[i] & 0xff;
            if (len == 0 || i + len >= scanRecord.length) {
                break;
            }
            int type = scanRecord[i + 1] & 0xff;
            if (type == 0xff && len > 3) {
                randomType = Arrays.copyOfRange(scanRecord, i + 4, i + 1 + len);
                return;
            }
            i += len + 1;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BluetoothDeviceBean)) return false;
        String other = ((BluetoothDeviceBean) o).address;
        return address == null ? other == null : address.equalsIgnoreCase(other);
    }

    @Override
    public int hashCode() {
        return address == null ? 0 : address.toUpperCase().hashCode();
    }
}
