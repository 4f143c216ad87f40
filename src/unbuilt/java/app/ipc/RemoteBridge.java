/*
 * Binder interface with three calls, each sending a Bundle together with a callback binder:
 * ProgressCallback for scheduling and registration, ResultListener for results.
 */
package app.ipc;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface RemoteBridge extends IInterface {
    void scheduleTask(Bundle arguments, ProgressCallback callback) throws RemoteException;

    void registerListener(Bundle filter, ProgressCallback callback) throws RemoteException;

    void sendResult(Bundle result, ResultListener resultListener) throws RemoteException;
}
