/*
 * ServiceConnection that ServiceClient.enqueueCall registers when it starts a bind. Each connect
 * or disconnect callback is logged with the component name and then posted to the client's
 * handler, so it runs on the same thread as submitted calls and unbinding.
 */
package app.ipc;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import strings.StringDecoder;

final class ConnectionListener implements ServiceConnection {
    final ServiceClient owner;
    ConnectionListener(ServiceClient client) {
        owner = client;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceClient.getLogger(owner).info(StringDecoder.decode(4944), new Object[]{name});
        owner.getHandler().post(new ConnectedTask(this, service));
    }

    public final void onServiceDisconnected(ComponentName name) {
        ServiceClient.getLogger(owner).info(StringDecoder.decode(4945), new Object[]{name});
        owner.getHandler().post(new DisconnectedTask(this));
    }
}
