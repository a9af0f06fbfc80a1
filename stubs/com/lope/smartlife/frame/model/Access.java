// Stand-in for the Lope smart-lock SDK's Access record (vendor device SDK, not served).
package com.lope.smartlife.frame.model;

public class Access {
    private String mac;

    public String getMac() {
        return mac;
    }
}
