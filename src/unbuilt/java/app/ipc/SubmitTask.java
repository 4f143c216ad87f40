/*
 * Handler-thread step behind ServiceClient.submit. Under the client lock it tracks the caller's
 * completion source, adds one reference, and hands the call to enqueueCall, which runs it, queues
 * it or starts a bind.
 */
package app.ipc;

import com.google.android.gms.tasks.TaskCompletionSource;

import strings.StringDecoder;

final class SubmitTask extends ServiceTask {
    final ServiceClient owner;
    final TaskCompletionSource task;
    final ServiceTask call;

    SubmitTask(ServiceClient client, TaskCompletionSource callSource, TaskCompletionSource taskCompletionSource, ServiceTask serviceTask) {
        super(callSource);
        owner = client;
        task = taskCompletionSource;
        call = serviceTask;
    }

    @Override
    public final void execute() {
        synchronized (ServiceClient.getLock(this.owner)) {
            ServiceClient.trackTask(this.owner, this.task);

            // getAndIncrement returns the old count, so a value above 0 means the client was
            // already in use; that case only adds a log line.
            int previousCount = ServiceClient.getRefCount(this.owner).getAndIncrement();
            if (previousCount > 0) {
                ServiceClient.getLogger(this.owner).info(StringDecoder.decode(2559));
            }

            ServiceClient.enqueueCall(this.owner, this.call);
        }
    }
}
