/*
 * Base for the in-process side of each binder interface. The constructor attaches the object under
 * its descriptor, so queryLocalInterface with that descriptor returns the object itself.
 * onTransact sends each incoming call on to the subclass's dispatchTransaction.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderBase extends Binder implements IInterface {
    protected BinderBase(String descriptor) {
        attachInterface(this, descriptor);
    }

    public final IBinder asBinder() {
        return this;
    }

    /**
     * For codes up to LAST_CALL_TRANSACTION the interface token is checked first, so a parcel
     * written for another descriptor is rejected before dispatch. A system code that the default
     * handling declines still falls through to dispatchTransaction.
     */
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes above the user range go to the default Binder handling first.
        if (code > LAST_CALL_TRANSACTION) {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            data.enforceInterface(getInterfaceDescriptor());
        }

        return this.dispatchTransaction(code, data, reply, flags);
    }

    protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        throw null;
    }
}
