/*
 * Declares the binder contract for split install requests: starting, deferring, cancelling and
 * uninstalling modules, querying session states and reporting failures.
 * SplitInstallServiceStub.asInterface gives callers either a local implementation or a
 * SplitInstallServiceProxy, so callers use these methods the same way on either side.
 */
package apk.signature.verify;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Each method corresponds to exactly one transaction code sent by SplitInstallServiceProxy. The
 * package name is always written first and the callback last.
 */
public interface SplitInstallService extends IInterface {
    void requestInstall(String packageName, Bundle installFrom, Bundle installTo, SplitInstallCallback callback) throws RemoteException;

    void requestDeferredInstall(String packageName, Bundle moduleNames, Bundle extras, SplitInstallCallback callback) throws RemoteException;

    void cancelInstall(String packageName, Bundle extras, SplitInstallCallback callback) throws RemoteException;

    void requestUninstall(String packageName, Bundle moduleNames, SplitInstallCallback callback) throws RemoteException;

    /**
     * The parameter named unused is still written to the parcel by the proxy, so it keeps its
     * place in the argument order.
     */
    void getSessionStates(String packageName, Bundle extras, Bundle unused, SplitInstallCallback callback) throws RemoteException;

    /**
     * Unlike the Bundle-only methods, the second argument here is a list of bundles, which the
     * proxy writes as a typed list.
     */
    void deferredUninstall(String packageName, List<Bundle> status, Bundle extras, SplitInstallCallback callback) throws RemoteException;

    void startUninstall(String packageName, Bundle extras, Bundle unused, SplitInstallCallback callback) throws RemoteException;

    void notifySessionFailed(String packageName, Bundle extras, Bundle unused, SplitInstallCallback callback) throws RemoteException;

    void deferredInstall(String packageName, List<Bundle> sessionIdList, Bundle extras, SplitInstallCallback callback) throws RemoteException;

    void deferredStartInstall(String packageName, List<Bundle> sessionIdList, Bundle extras, SplitInstallCallback callback) throws RemoteException;
}
