/*
 * Client-side Bridge that writes the interface token, the bundle and the listener binder into a
 * parcel, then sends it one-way, so results come back only through the listener.
 */
package app.ipc;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import strings.StringDecoder;

public final class BridgeProxy extends ProxyBase implements Bridge {
    BridgeProxy(IBinder remote) {
        super(remote, StringDecoder.decode(4520));
    }

    public final void sendResult(Bundle result, ResultListener resultListener) throws RemoteException {
        Parcel data = this.newParcel();
        ParcelUtils.writeBundle(data, result);
        data.writeStrongBinder((IBinder) resultListener);
        // Transaction code 3 means sendResult and 2 means sendCallback; the receiving side must
        // use the same numbers.
        this.transactAndRecycle(3, data);
    }

    public final void sendCallback(Bundle arguments, ResultCallback callback) throws RemoteException {
        Parcel data = this.newParcel();
        ParcelUtils.writeBundle(data, arguments);
        data.writeStrongBinder((IBinder) callback);
        this.transactAndRecycle(2, data);
    }
}
