package app.ipc;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import strings.StringDecoder;

/**
 * Client proxy for Bridge: sendResult uses code 3, sendCallback code 2, both one-way.
 */
public final class BridgeProxy extends ProxyBase implements Bridge {
    BridgeProxy(IBinder remote) {
        super(remote, StringDecoder.decode(4520));
    }

    public final void sendResult(Bundle paramBundle, ResultListener paramResultListener) throws RemoteException {
        Parcel data = this.newParcel();
        ParcelUtils.writeBundle(data, paramBundle);
        // The listener must be a Binder such as a ResultListenerStub; anything else fails the
        // cast.
        data.writeStrongBinder((IBinder) paramResultListener);
        this.transactAndRecycle(3, data);
    }

    public final void sendCallback(Bundle paramBundle, ResultCallback paramResultCallback) throws RemoteException {
        Parcel data = this.newParcel();
        ParcelUtils.writeBundle(data, paramBundle);
        // The callback must be a Binder such as a ResultCallbackStub; anything else fails the
        // cast.
        data.writeStrongBinder((IBinder) paramResultCallback);
        this.transactAndRecycle(2, data);
    }
}
