package com.obbefen.iot.access.call;

/**
 * Told by CallManager2 when the call status changes: 0 ended, 1 call screen opened, 2 local
 * accept delivered, 1006 remote accept received.
 */
public abstract class CallStateListener {
    public void onStateChanged(int state) {
    }
}
