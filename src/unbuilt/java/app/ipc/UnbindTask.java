package app.ipc;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.IInterface;

import strings.StringDecoder;

/**
 * Releases one reference taken by SubmitTask; runs on the handler thread.
 */
final class UnbindTask extends ServiceTask {
    final ServiceClient owner;

    UnbindTask(ServiceClient client) {
        super();
        owner = client;
    }

    @Override
    public final void execute() {
        synchronized (ServiceClient.getLock(this.owner)) {
            // Unbind only when the last reference has been released.
            if (ServiceClient.getRefCount(this.owner).get() <= 0 || ServiceClient.getRefCount(this.owner).decrementAndGet() <= 0) {
                ServiceClient client = this.owner;

                IInterface service = ServiceClient.peekService(client);
                // Unbinds only if a service is connected; queued tasks are failed either way.
                if (service != null) {
                    ServiceClient.getLogger(client).info(StringDecoder.decode(1964));
                    Context context = ServiceClient.getContext(client);
                    ServiceConnection connection = ServiceClient.getConnection(client);

                    context.unbindService(connection);
                    ServiceClient.setBinding(client, false);
                    ServiceClient.setService(client, null);
                    ServiceClient.clearConnection(client, null);
                }

                // Outstanding sources are failed with a RemoteException once the last reference is
                // gone.
                ServiceClient.failPending(client);
            } else {
                ServiceClient.getLogger(this.owner).info(StringDecoder.decode(1963));
            }
        }
    }
}
