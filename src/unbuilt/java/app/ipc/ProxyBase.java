/*
 * Base for client-side proxies. It holds the remote binder and descriptor, builds request parcels
 * stamped with the interface token, and sends them.
 */
package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class ProxyBase implements IInterface {
    private final IBinder remote;

    private final String descriptor;

    protected ProxyBase(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    public final IBinder asBinder() {
        return remote;
    }

    protected final Parcel newParcel() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /**
     * Sends one-way with a null reply parcel, so transact returns without waiting for the remote
     * side. The finally recycles the request even when transact throws.
     */
    protected final void transactAndRecycle(int code, Parcel data) throws RemoteException {
        try {
            remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }
}
