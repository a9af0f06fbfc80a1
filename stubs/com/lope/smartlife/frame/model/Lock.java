// Stand-in for the Lope smart-lock SDK's Lock (vendor device SDK, not served).
package com.lope.smartlife.frame.model;

public class Lock {
    private String mac;
    private String name;
    private String fwVersion;

    public Lock() {
    }

    public Lock(String mac, String name, String fwVersion) {
        this.mac = mac;
        this.name = name;
        this.fwVersion = fwVersion;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public String getFwVersion() {
        return fwVersion;
    }
}
