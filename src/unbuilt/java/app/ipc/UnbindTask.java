/*
 * Handler-thread step posted by ServiceClient.cancelTask. Under the client lock it releases one
 * reference; when none remain, it unbinds a connected service, clears the client's service,
 * connection and binding state, and fails every outstanding completion source.
 */
package app.ipc;

import strings.StringDecoder;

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
                if (ServiceClient.peekService(this.owner) != null) {
                    ServiceClient.getLogger(this.owner).info(StringDecoder.decode(1964));
                    ServiceClient.getContext(this.owner).unbindService(ServiceClient.getConnection(this.owner));
                    ServiceClient.setBinding(this.owner, false);
                    ServiceClient.setService(this.owner, null);
                    ServiceClient.clearConnection(this.owner, null);
                }

                ServiceClient.failPending(this.owner);
            } else {
                ServiceClient.getLogger(this.owner).info(StringDecoder.decode(1963));
            }
        }
    }
}
