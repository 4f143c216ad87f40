/*
 * Turns each SplitInstallService call into one binder transaction. Every method takes a fresh
 * parcel from obtainParcel, fills it in argument order, and passes it with its code to transact on
 * the base class, which holds the remote binder given to the constructor. Several methods write
 * the same byte layout and differ only in their code, so the code alone tells the receiver which
 * operation was meant.
 */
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
    SplitInstallServiceProxy(IBinder remote) {
        // The binder and a descriptor string from the table are handed to the base class; the
        // proxy keeps no fields of its own.
        super(remote, StringTable.get(7684));
    }

    @Override
    public final void requestInstall(String packageName, Bundle installFrom, Bundle installTo, SplitInstallCallback callback)
            throws RemoteException {
        Parcel parcel = this.obtainParcel();
        parcel.writeString(packageName);
        // installFrom is written before installTo; since both are plain bundles, swapping these
        // two lines would swap their meaning on the receiving side.
        ParcelUtils.writeBundle(parcel, installFrom);
        ParcelUtils.writeBundle(parcel, installTo);
        ParcelUtils.writeCallback(parcel, callback);
        // The codes used are 2, 5, 6, 7, 9, 10, 11, 12, 13 and 14, one per method; no two methods
        // share a code.
        this.transact(13, parcel);
    }

    @Override
    public final void requestDeferredInstall(String packageName, Bundle moduleNames, Bundle extras, SplitInstallCallback callback) throws RemoteException {
        Parcel parcel = this.obtainParcel();
        parcel.writeString(packageName);
        ParcelUtils.writeBundle(parcel, moduleNames);
        ParcelUtils.writeBundle(parcel, extras);
        ParcelUtils.writeCallback(parcel, callback);
        // Same layout as requestInstall, a string, two bundles and a callback, so only code 9
        // versus 13 separates the two calls.
        this.transact(9, parcel);
    }

    @Override
    public final void cancelInstall(String packageName, Bundle extras, SplitInstallCallback callback) throws RemoteException {
        Parcel parcel = this.obtainParcel();
        parcel.writeString(packageName);
        ParcelUtils.writeBundle(parcel, extras);
        ParcelUtils.writeCallback(parcel, callback);
        // Only one bundle is written here, so the parcel is one bundle shorter than the two-bundle
        // calls and the receiver must read a single bundle for this code.
        this.transact(5, parcel);
    }

    @Override
    public final void requestUninstall(String packageName, Bundle moduleNames, SplitInstallCallback callback) throws RemoteException {
        Parcel parcel = this.obtainParcel();
        parcel.writeString(packageName);
        ParcelUtils.writeBundle(parcel, moduleNames);
        ParcelUtils.writeCallback(parcel, callback);
        // Uses the same one-bundle layout as cancelInstall and is told apart from it only by code
        // 10 against 5.
        this.transact(10, parcel);
    }

    @Override
    public final void getSessionStates(String packageName, Bundle extras, Bundle unused, SplitInstallCallback callback) throws RemoteException {
        Parcel parcel = this.obtainParcel();
        parcel.writeString(packageName);
        ParcelUtils.writeBundle(parcel, extras);
        // The bundle named unused is still written; leaving it out would move the callback into
        // the slot where a bundle is expected.
        ParcelUtils.writeBundle(parcel, unused);
        ParcelUtils.writeCallback(parcel, callback);
        this.transact(11, parcel);
    }

    @Override
    public final void deferredUninstall(String packageName, List<Bundle> status, Bundle extras, SplitInstallCallback callback) throws RemoteException {
        Parcel parcel = this.obtainParcel();
        parcel.writeString(packageName);
        // writeTypedList writes the element count first and writes -1 for a null list.
        parcel.writeTypedList(status);
        ParcelUtils.writeBundle(parcel, extras);
        ParcelUtils.writeCallback(parcel, callback);
        this.transact(12, parcel);
    }

    @Override
    public final void startUninstall(String packageName, Bundle extras, Bundle unused, SplitInstallCallback callback) throws RemoteException {
        Parcel parcel = this.obtainParcel();
        parcel.writeString(packageName);
        ParcelUtils.writeBundle(parcel, extras);
        // startUninstall, getSessionStates and notifySessionFailed write identical layouts, two
        // bundles and a callback, under codes 6, 11 and 7.
        ParcelUtils.writeBundle(parcel, unused);
        ParcelUtils.writeCallback(parcel, callback);
        this.transact(6, parcel);
    }

    @Override
    public final void notifySessionFailed(String packageName, Bundle extras, Bundle unused, SplitInstallCallback callback) throws RemoteException {
        Parcel parcel = this.obtainParcel();
        parcel.writeString(packageName);
        ParcelUtils.writeBundle(parcel, extras);
        ParcelUtils.writeBundle(parcel, unused);
        ParcelUtils.writeCallback(parcel, callback);
        this.transact(7, parcel);
    }

    @Override
    public final void deferredInstall(String packageName, List<Bundle> sessionIdList, Bundle extras, SplitInstallCallback callback) throws RemoteException {
        Parcel parcel = this.obtainParcel();
        parcel.writeString(packageName);
        // deferredInstall, deferredUninstall and deferredStartInstall each write a string, a typed
        // list, a bundle and a callback; codes 2, 12 and 14 distinguish them.
        parcel.writeTypedList(sessionIdList);
        ParcelUtils.writeBundle(parcel, extras);
        ParcelUtils.writeCallback(parcel, callback);
        this.transact(2, parcel);
    }

    @Override
    public final void deferredStartInstall(String packageName, List<Bundle> sessionIdList, Bundle extras, SplitInstallCallback callback) throws RemoteException {
        Parcel parcel = this.obtainParcel();
        parcel.writeString(packageName);
        parcel.writeTypedList(sessionIdList);
        ParcelUtils.writeBundle(parcel, extras);
        ParcelUtils.writeCallback(parcel, callback);
        this.transact(14, parcel);
    }
}
