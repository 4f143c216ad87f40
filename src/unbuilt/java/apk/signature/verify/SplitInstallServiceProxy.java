package apk.signature.verify;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

import strings.StringTable;

/**
 * Client-side binder proxy. Each call writes the package string, then its bundles or lists, then
 * the callback, and sends a fixed transaction code. The write order and codes must match the
 * receiving side exactly, or arguments are read in the wrong place.
 */
public final class SplitInstallServiceProxy extends BinderProxyBase implements SplitInstallService {
    SplitInstallServiceProxy(IBinder iBinder) {
        super(iBinder, StringTable.get(7684));
    }

    @Override
    public final void requestInstall(String p, Bundle b, Bundle b2, SplitInstallCallback c)
            throws RemoteException {
        Parcel parcel = this.obtainParcel();
        parcel.writeString(p);
        ParcelUtils.writeBundle(parcel, b);
        ParcelUtils.writeBundle(parcel, b2);
        ParcelUtils.writeCallback(parcel, c);
        // The codes used are 2, 5, 6, 7, 9, 10, 11, 12, 13 and 14, one per method; no two methods
        // share a code.
        this.transact(13, parcel);
    }

    @Override
    public final void requestDeferredInstall(String p, Bundle b, Bundle b2, SplitInstallCallback c) throws RemoteException {
        Parcel parcel = this.obtainParcel();
        parcel.writeString(p);
        ParcelUtils.writeBundle(parcel, b);
        ParcelUtils.writeBundle(parcel, b2);
        ParcelUtils.writeCallback(parcel, c);
        this.transact(9, parcel);
    }

    @Override
    public final void cancelInstall(String p, Bundle b, SplitInstallCallback c) throws RemoteException {
        Parcel parcel = this.obtainParcel();
        parcel.writeString(p);
        ParcelUtils.writeBundle(parcel, b);
        ParcelUtils.writeCallback(parcel, c);
        this.transact(5, parcel);
    }

    @Override
    public final void requestUninstall(String p, Bundle b, SplitInstallCallback c) throws RemoteException {
        Parcel parcel = this.obtainParcel();
        parcel.writeString(p);
        ParcelUtils.writeBundle(parcel, b);
        ParcelUtils.writeCallback(parcel, c);
        this.transact(10, parcel);
    }

    @Override
    public final void getSessionStates(String p, Bundle b, Bundle b2, SplitInstallCallback c) throws RemoteException {
        Parcel parcel = this.obtainParcel();
        parcel.writeString(p);
        ParcelUtils.writeBundle(parcel, b);
        ParcelUtils.writeBundle(parcel, b2);
        ParcelUtils.writeCallback(parcel, c);
        this.transact(11, parcel);
    }

    @Override
    public final void deferredUninstall(String p, List<Bundle> b, Bundle b2, SplitInstallCallback c) throws RemoteException {
        Parcel parcel = this.obtainParcel();
        parcel.writeString(p);
        // writeTypedList writes the element count first and writes -1 for a null list.
        parcel.writeTypedList(b);
        ParcelUtils.writeBundle(parcel, b2);
        ParcelUtils.writeCallback(parcel, c);
        this.transact(12, parcel);
    }

    @Override
    public final void startUninstall(String p, Bundle b, Bundle b2, SplitInstallCallback c) throws RemoteException {
        Parcel parcel = this.obtainParcel();
        parcel.writeString(p);
        ParcelUtils.writeBundle(parcel, b);
        ParcelUtils.writeBundle(parcel, b2);
        ParcelUtils.writeCallback(parcel, c);
        this.transact(6, parcel);
    }

    @Override
    public final void notifySessionFailed(String p, Bundle b, Bundle b2, SplitInstallCallback c) throws RemoteException {
        Parcel parcel = this.obtainParcel();
        parcel.writeString(p);
        ParcelUtils.writeBundle(parcel, b);
        ParcelUtils.writeBundle(parcel, b2);
        ParcelUtils.writeCallback(parcel, c);
        this.transact(7, parcel);
    }

    @Override
    public final void deferredInstall(String p, List<Bundle> b, Bundle b2, SplitInstallCallback c) throws RemoteException {
        Parcel parcel = this.obtainParcel();
        parcel.writeString(p);
        parcel.writeTypedList(b);
        ParcelUtils.writeBundle(parcel, b2);
        ParcelUtils.writeCallback(parcel, c);
        this.transact(2, parcel);
    }

    @Override
    public final void deferredStartInstall(String p, List<Bundle> b, Bundle b2, SplitInstallCallback c) throws RemoteException {
        Parcel parcel = this.obtainParcel();
        parcel.writeString(p);
        parcel.writeTypedList(b);
        ParcelUtils.writeBundle(parcel, b2);
        ParcelUtils.writeCallback(parcel, c);
        this.transact(14, parcel);
    }
}
