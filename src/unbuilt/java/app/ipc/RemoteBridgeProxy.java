/*
 * Client-side RemoteBridge. Each call writes the interface token, the bundle and the callback
 * binder into a fresh parcel and sends it one-way through ProxyBase.
 */
package app.ipc;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import strings.StringDecoder;

public final class RemoteBridgeProxy extends ProxyBase implements RemoteBridge {
    RemoteBridgeProxy(IBinder remote) {
        super(remote, StringDecoder.decode(4580));
    }

    public final void scheduleTask(Bundle arguments, ProgressCallback callback) throws RemoteException {
        Parcel data = this.newParcel();
        ParcelUtils.writeBundle(data, arguments);
        data.writeStrongBinder((IBinder) callback);
        // Code 3 is scheduleTask, 2 is registerListener and 6 is sendResult. These differ from
        // BridgeProxy, where sendResult is 3, so the receiver must match this interface's
        // numbering.
        this.transactAndRecycle(3, data);
    }

    public final void registerListener(Bundle filter, ProgressCallback callback) throws RemoteException {
        Parcel data = this.newParcel();
        ParcelUtils.writeBundle(data, filter);
        data.writeStrongBinder((IBinder) callback);
        this.transactAndRecycle(2, data);
    }

    public final void sendResult(Bundle result, ResultListener resultListener) throws RemoteException {
        Parcel data = this.newParcel();
        ParcelUtils.writeBundle(data, result);
        data.writeStrongBinder((IBinder) resultListener);
        this.transactAndRecycle(6, data);
    }
}
