// Stand-in for the vendor ROM's android.hardware.IRfidListener (device AIDL, not in the SDK).
package android.hardware;

import android.os.Binder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IRfidListener extends IInterface {
    void onReport(String data) throws RemoteException;

    abstract class Stub extends Binder implements IRfidListener {
        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
    }
}
