/*
 * Shares one lazily bound service connection among many callers. submit posts a SubmitTask to a
 * handler thread chosen by name; that task counts a reference, tracks the caller's
 * TaskCompletionSource, and either runs the call or queues it in pending while a bind is in
 * progress. cancelTask stops tracking a source and posts an UnbindTask, which unbinds once the
 * count reaches zero. The pending list, pendingTasks and refCount are changed under lock. A death
 * recipient linked to the service binder fails outstanding completion sources with a
 * RemoteException naming the client.
 */
package app.ipc;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Process;
import android.os.RemoteException;

import strings.StringDecoder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class ServiceClient {
    /**
     * Static and keyed by name, so clients with the same name share one HandlerThread; access is
     * synchronized on the map itself.
     */
    private static final Map<String, Handler> handlerCache = new HashMap<>();
    private final Context context;
    private final PrefixedLogger logger;
    private final String name;
    private final Intent bindIntent;
    private final BinderProvider provider;
    /**
     * Calls waiting for a bind to finish; a failed bind, or a death with no listener, fails and
     * empties it.
     */
    private final List<ServiceTask> pending = new ArrayList<>();
    /**
     * Completion sources still awaiting a result. Each removes itself when its task completes, and
     * failTasks fails and clears the rest.
     */
    private final Set<TaskCompletionSource> pendingTasks = new HashSet<>();
    private final Object lock = new Object();
    private final IBinder.DeathRecipient deathRecipient;


    /**
     * Held weakly so this client does not keep the listener alive; once the listener is collected,
     * the death recipient fails the queued calls itself.
     */
    private final WeakReference<DeathListener> listener;
    /**
     * Counts submits not yet matched by an UnbindTask; UnbindTask unbinds when it reaches zero.
     */
    private final AtomicInteger refCount = new AtomicInteger(0);
    private ServiceConnection connection;

    /**
     * Set when enqueueCall starts a bind; while it is set, new calls are queued instead of
     * starting a second bind.
     */
    private boolean binding;

    /**
     * Connected service interface, or null before the first connection and after unbinding.
     */
    private IInterface service;

    public ServiceClient(Context context, PrefixedLogger logger, String name, Intent bindIntent, BinderProvider provider, DeathListener listener) {
        this.context = context;
        this.logger = logger;
        this.name = name;
        this.bindIntent = bindIntent;
        this.provider = provider;
        this.listener = new WeakReference<>(listener);
        // Runs when the service binder dies. With a live listener the death is only reported to
        // it. In every case the outstanding completion sources are then failed under the lock.
        this.deathRecipient = () -> {
            this.logger.info(StringDecoder.decode(4597));
            DeathListener deathListener = this.listener.get();
            if (deathListener != null) {
                this.logger.info(StringDecoder.decode(4598), new Object[0]);
                deathListener.onBinderDied();
            } else {
                this.logger.info(StringDecoder.decode(4599), new Object[]{this.name});
                // Fails every queued call with a RemoteException naming this client, then empties
                // the queue. The handler thread queues calls under the lock, so it is held here too.
                synchronized (lock) {
                    Iterator<ServiceTask> iterator = pending.iterator();

                    while (iterator.hasNext()) {
                        iterator.next().fail(createException());
                    }

                    pending.clear();
                }
            }

            synchronized (lock) {
                failTasks();
            }
        };
    }

    /**
     * Static accessors that give the package's task classes access to private state; the shared
     * collections and flags they expose should be touched only with lock held.
     */
    static Context getContext(ServiceClient client) {
        return client.context;
    }

    static ServiceConnection getConnection(ServiceClient client) {
        return client.connection;
    }

    static IInterface peekService(ServiceClient client) {
        return client.service;
    }

    static PrefixedLogger getLogger(ServiceClient client) {
        return client.logger;
    }

    static BinderProvider getProvider(ServiceClient client) {
        return client.provider;
    }

    static Object getLock(ServiceClient client) {
        return client.lock;
    }

    static List<ServiceTask> getPending(ServiceClient client) {
        return client.pending;
    }

    static AtomicInteger getRefCount(ServiceClient client) {
        return client.refCount;
    }

    static void clearConnection(ServiceClient client, ServiceConnection connection) {
        client.connection = null;
    }

    static void setBinding(ServiceClient client, boolean binding) {
        client.binding = false;
    }

    static void setService(ServiceClient client, IInterface service) {
        client.service = service;
    }

    /**
     * SubmitTask calls this with lock held. The completion listener takes the same lock, so its
     * removal is serialized with failTasks iterating the set.
     */
    static void trackTask(ServiceClient client, TaskCompletionSource source) {
        client.pendingTasks.add(source);
        // Stop tracking the source once its task completes.
        source.getTask().addOnCompleteListener(task -> {
            synchronized (client.lock) {
                client.pendingTasks.remove(source);
            }
        });
    }

    static void failPending(ServiceClient client) {
        client.failTasks();
    }

    /**
     * Runs on the handler thread with lock held. With no service and no bind in progress, it
     * queues the call and starts a bind; with a bind in progress, it queues the call; with a
     * connected service, it runs the call at once.
     */
    static void enqueueCall(ServiceClient client, ServiceTask call) {
        if (client.service == null && !client.binding) {
            client.logger.info(StringDecoder.decode(4600), new Object[0]);
            client.pending.add(call);
            ConnectionListener connectionListener = new ConnectionListener(client);
            client.connection = connectionListener;
            client.binding = true;
            // When bindService returns false, no connection callback follows. So every queued call
            // is failed with BindFailedException, the queue is emptied, and binding is reset so a
            // later call tries the bind again.
            if (!client.context.bindService(client.bindIntent, connectionListener, Context.BIND_AUTO_CREATE)) {
                client.logger.info(StringDecoder.decode(4601), new Object[0]);
                client.binding = false;
                for (ServiceTask pendingCall : client.pending) {
                    pendingCall.fail(new BindFailedException());
                }
                client.pending.clear();
            }
            return;
        }
        if (client.binding) {
            // A bind is already in progress; run the call once connected.
            client.logger.info(StringDecoder.decode(4602), new Object[0]);
            client.pending.add(call);
            return;
        }
        call.run();
    }

    /**
     * A failure to link is logged and not rethrown; linkToDeath throws RemoteException when the
     * binder has already died.
     */
    static void linkToDeath(ServiceClient client) {
        client.logger.info(StringDecoder.decode(4603), new Object[0]);
        try {
            client.service.asBinder().linkToDeath(client.deathRecipient, 0);
        } catch (RemoteException e) {
            client.logger.errorWithThrowable(e, StringDecoder.decode(4604), new Object[0]);
        }
    }

    /**
     * Requires service to be non-null.
     */
    static void unlinkToDeath(ServiceClient client) {
        client.logger.info(StringDecoder.decode(4605), new Object[0]);
        client.service.asBinder().unlinkToDeath(client.deathRecipient, 0);
    }

    /**
     * The message is the client name followed by a fixed suffix; String.valueOf turns a null name
     * into text instead of throwing.
     */
    private final RemoteException createException() {
        return new RemoteException(String.valueOf(this.name).concat(StringDecoder.decode(4606)));
    }

    /**
     * Must run with lock held, since pendingTasks is a plain HashSet. trySetException leaves
     * already completed sources unchanged instead of throwing.
     */
    private final void failTasks() {
        for (TaskCompletionSource source : this.pendingTasks) {
            source.trySetException(this.createException());
        }

        this.pendingTasks.clear();
    }

    /**
     * Creates and starts the thread only the first time a name is seen; every later call with that
     * name gets the same handler.
     */
    public final Handler getHandler() {
        synchronized (handlerCache) {
            if (!handlerCache.containsKey(this.name)) {
                HandlerThread thread = new HandlerThread(this.name, Process.THREAD_PRIORITY_BACKGROUND);
                thread.start();
                handlerCache.put(this.name, new Handler(thread.getLooper()));
            }

            return handlerCache.get(this.name);
        }
    }


    public final IInterface getService() {
        return service;
    }

    /**
     * Posts rather than running inline, so bookkeeping happens on the handler thread in submission
     * order. The call's key becomes the SubmitTask's own source.
     */
    public final void submit(ServiceTask call, TaskCompletionSource source) {
        this.getHandler().post(new SubmitTask(this, call.getKey(), source, call));
    }

    /**
     * The source is removed from tracking at once, so failTasks will not fail it later. Releasing
     * the reference and any unbind happen on the handler thread after earlier posted submits.
     */
    public final void cancelTask(TaskCompletionSource source) {
        synchronized (this.lock) {
            this.pendingTasks.remove(source);
        }
        this.getHandler().post(new UnbindTask(this));
    }
}
