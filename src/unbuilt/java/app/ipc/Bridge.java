/*
 * Binder interface with two calls, each carrying a Bundle plus a listener or callback binder
 * through which the reply arrives.
 */
package app.ipc;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface Bridge extends IInterface {
    void sendResult(Bundle result, ResultListener resultListener) throws RemoteException;

    void sendCallback(Bundle arguments, ResultCallback callback) throws RemoteException;
}
