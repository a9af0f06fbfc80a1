/*
 * Serializable holder of three GATT UUID strings that are set only through the three-argument
 * constructor; the no-argument constructor leaves all three null, and nothing in the class sets
 * them later.
 */
package com.rx.bluetooth.entry.response;

import java.io.Serializable;

/**
 * One GATT service of a door controller with its write and read/notify characteristics.
 */
public class UUIDResponseDTO implements Serializable {
    private String serviceUuid;
    private String writeUuid;
    private String readUuid;

    public UUIDResponseDTO() {
    }

    public UUIDResponseDTO(String serviceUuid, String writeUuid, String readUuid) {
        this.serviceUuid = serviceUuid;
        this.writeUuid = writeUuid;
        this.readUuid = readUuid;
    }

    public String getServiceUuid() {
        return serviceUuid;
    }

    public String getWriteUuid() {
        return writeUuid;
    }

    public String getReadUuid() {
        return readUuid;
    }

    @Override
    public String toString() {
        // Each UUID is wrapped in quotes, so a missing one prints as 'null'.
        return "UUIDResponseDTO{serviceUuid='" + serviceUuid + "', writeUuid='" + writeUuid + "', readUuid='" + readUuid + "'}";
    }
}
