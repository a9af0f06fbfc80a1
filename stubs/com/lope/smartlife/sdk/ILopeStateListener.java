// Stand-in for the Lope smart-lock SDK's ILopeStateListener (vendor device SDK, not served).
package com.lope.smartlife.sdk;

import com.lope.smartlife.frame.model.Access;
import com.lope.smartlife.frame.model.Lock;

import java.util.List;

public interface ILopeStateListener {
    void onConnected();

    void onDisconnected();

    void onTagAccessNotify(List<Access> accesses);

    void onScanning();

    void onScanFail(int state);

    void onScanDetectedImmediately(Lock lock);

    void onScanDetectedTogether(List<Lock> locks);

    void onSetLockSetSuccess();

    void onSetLockSetFail();

    void onOpenSuccess();

    void onOpenFailed(int state);

    void onInitSuccess();

    void onInitFail();
}
