// Stand-in for the vendor ROM's android.hardware.IRfidService (device AIDL, not in the SDK). Only
// the ROM registers the "rfid" service; asInterface gives null when there is none, as AIDL does.
package android.hardware;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IRfidService extends IInterface {
    String DESCRIPTOR = "android.hardware.IRfidService";

    void start() throws RemoteException;

    void stop() throws RemoteException;

    void listen(IRfidListener listener) throws RemoteException;

    void sendData(String data) throws RemoteException;

    abstract class Stub extends Binder implements IRfidService {
        public static IRfidService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IRfidService ? (IRfidService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
