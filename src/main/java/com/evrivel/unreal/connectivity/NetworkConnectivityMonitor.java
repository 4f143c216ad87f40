/*
 * Tracks whether the device can really reach the internet and tells listeners when that status or
 * the transport carrying it changes. After start registers a system network callback, each network
 * event updates a set of usable networks and runs checkConnection. That method consults the
 * connectivity manager, then requests the probe URLs in turn on a single-thread executor to
 * confirm reachability. A handler-posted timeout and the probe's own result both go through
 * updateState, which notifies listeners only on a change and then schedules a backed-off retry or
 * cancels one. The checking flag makes a new check return early while a probe is in flight, and
 * retryScheduled stops a second retry from being queued.
 */
package com.evrivel.unreal.connectivity;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Handler;

import com.evrivel.unreal.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import strings.StringTable;

// Monitor internet connectivity to notify app when there are changes in status.
public final class NetworkConnectivityMonitor implements ConnectivityMonitor {

    /**
     * Probe targets, tried one after another in a single check; reaching any one of them counts as
     * connected.
     */
    private static final String[] probeUrls = new String[]{StringTable.get(8911), StringTable.get(8912), StringTable.get(8913)};

    private static final Logger logger = new Logger(StringTable.get(8914), StringTable.get(8915));

    /**
     * Singleton created lazily by getInstance, which is synchronized so two threads can't build
     * two monitors.
     */
    private static NetworkConnectivityMonitor instance;
    /**
     * Index of the next probe URL; it persists across checks, so the URL that last answered is
     * tried first next time.
     */
    private int urlIndex = 0;
    private ConnectivityManager connectivityManager;
    /**
     * Entries wrap listeners in WeakReference, which compares by identity, so adding the same
     * listener twice gives two entries and two calls per change.
     */
    private Set<WeakReference<Listener>> listeners = new HashSet<>();
    // The network callback thread changes it while checks on other threads read it.
    private Set<String> activeNetworks = Collections.synchronizedSet(new HashSet<String>());

    private enum ConnectionState {
        CONNECTION_AVAILABLE,
        NO_CONNECTION,
    }

    /**
     * Null means nothing has been reported yet, which makes the first updateState call always
     * notify and lets checkConnection report a first connection before probing.
     */
    private ConnectionState connectionState = null;
    private TransportType transportType = TransportType.UNKNOWN;

    /**
     * True while a probe is running; cleared by the timeout or by the probe's own result.
     */
    private boolean checking = false;

    /**
     * True while retryRunnable is posted on the handler; cleared when it runs or by cancelRetry.
     */
    private boolean retryScheduled = false;
    /**
     * Number of retries since the last confirmed connection; it drives retryDelay and is reset to
     * zero by cancelRetry.
     */
    private int retryCount = 0;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the monitor, so the
     * first getInstance call needs a thread with a looper; the timeout and retries run on that
     * thread.
     */
    private Handler handler = new Handler();

    // Returns the shared monitor, creating it on first use.
    public static synchronized ConnectivityMonitor getInstance() {
        if (instance == null) {
            instance = new NetworkConnectivityMonitor();
        }
        return instance;
    }

    /**
     * Networks are tracked by their toString text, so add and remove match on that text.
     */
    @TargetApi(21)
    private ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            activeNetworks.add(network.toString());
            logger.info(StringTable.get(8272) + network.toString());
            checkConnection();
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
            // From Android M on, a network that loses validation is dropped even if it still
            // offers internet; before M this check is skipped and the internet capability alone
            // decides.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
                    && !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                logger.info(StringTable.get(8273));
                activeNetworks.remove(network.toString());
            } else if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                logger.info(StringTable.get(8275));
                activeNetworks.add(network.toString());
            } else {
                logger.info(StringTable.get(8274));
                activeNetworks.remove(network.toString());
            }
            checkConnection();
        }

        @Override
        public void onLost(Network network) {
            activeNetworks.remove(network.toString());
            logger.info(StringTable.get(8276) + network.toString());
            // Only logged here; the real decision is left to checkConnection, which reads the same
            // set.
            if (activeNetworks.isEmpty()) {
                logger.info(StringTable.get(8277));
            } else {
                logger.info(StringTable.get(8278));
            }
            checkConnection();
        }
    };

    private ConnectionState currentState() {
        // Reports no connection before start has set the manager or while no tracked network
        // remains.
        if (activeNetworks.isEmpty() || connectivityManager == null) {
            return ConnectionState.NO_CONNECTION;
        }
        // Double-check the tracked networks against the active network info.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
            return ConnectionState.CONNECTION_AVAILABLE;
        } else {
            return ConnectionState.NO_CONNECTION;
        }
    }

    private TransportType detectTransport(ConnectivityManager connectivityManager) {
        // Before Android M the legacy network type is mapped; any type not listed falls through to
        // UNKNOWN.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if (activeNetwork == null) {
                return TransportType.UNKNOWN;
            }

            switch (activeNetwork.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return TransportType.WIFI;
                case ConnectivityManager.TYPE_MOBILE:
                    return TransportType.CELLULAR;
                case ConnectivityManager.TYPE_ETHERNET:
                    return TransportType.ETHERNET;
                case ConnectivityManager.TYPE_BLUETOOTH:
                    return TransportType.BLUETOOTH;
                case ConnectivityManager.TYPE_VPN:
                    return TransportType.VPN;
            }
        } else {
            Network nw = connectivityManager.getActiveNetwork();
            if (nw == null) {
                return TransportType.UNKNOWN;
            }
            NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(nw);
            if (caps == null) {
                return TransportType.UNKNOWN;
            }

            // Checks run in this order, so a network reporting both WIFI and VPN transports is
            // reported as WIFI.
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return TransportType.WIFI;
            } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return TransportType.CELLULAR;
            } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return TransportType.ETHERNET;
            } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                return TransportType.BLUETOOTH;
            } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                return TransportType.VPN;
            }
        }

        return TransportType.UNKNOWN;
    }

    // Back off exponentially on retry, but not indefinitely.
    private long retryDelay() {
        // The delay doubles from one second and is capped at thirteen: retryCount 0 gives 1000 ms,
        // 2 gives 4000 ms, 3 gives 8000 ms, and 4 gives min(13, 16) seconds, 13000 ms.
        return (long) (1000 * Math.min(13d, Math.pow(2, retryCount)));
    }

    // Check whether there is an active network. If so, request the probe URLs to see if it's
    // truly connected.
    private void checkConnection() {
        ConnectionState state = currentState();
        // A negative local answer is reported at once, with no network probe.
        if (state != ConnectionState.CONNECTION_AVAILABLE) {
            updateState(ConnectionState.NO_CONNECTION);
            return;
        }
        if (connectionState == null) {
            logger.info(StringTable.get(8916));
            // If this is the first connect, notify the app right away.
            updateState(state);
        }
        // A probe already in flight will report for this event too.
        if (checking) {
            return;
        }
        checking = true;
        // A fresh executor per check lets the timeout shut down just this probe, and its shutdown
        // state marks the result as stale.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        final Runnable timeout = new Runnable() {
            public void run() {
                logger.info(StringTable.get(8368) + currentUrl());
                checking = false;
                executor.shutdownNow();
                updateState(ConnectionState.NO_CONNECTION);
                scheduleRetry();
            }
        };
        // With three URLs the timeout is 3 * 2000 + 100 = 6100 ms; if it fires first, the state
        // becomes NO_CONNECTION and a retry is scheduled.
        handler.postDelayed(timeout, probeUrls.length * 2000 + 100);
        executor.execute(new Runnable() {
            public void run() {
                HttpURLConnection urlConnection = null;
                boolean gotValidHttpResponse = false;
                // Each URL is tried at most once per check, starting from urlIndex; with urlIndex
                // 2 of three, the order is 2, 0, 1.
                for (int i = 0; i < probeUrls.length; ++i) {
                    try {
                        logger.info(StringTable.get(8381) + currentUrl());
                        urlConnection = (HttpURLConnection) new URL(currentUrl()).openConnection();
                        urlConnection.setUseCaches(false);
                        urlConnection.setRequestMethod(StringTable.get(8382));
                        urlConnection.setConnectTimeout(2000);
                        urlConnection.setReadTimeout(2000);
                        // Opening the input stream sends the request; reaching this line without
                        // an exception is treated as success.
                        urlConnection.getInputStream().close();
                        gotValidHttpResponse = true;
                        break;
                    } catch (MalformedURLException e) {
                        logger.error(StringTable.get(8384) + currentUrl());
                    } catch (IOException e) {
                        logger.info(StringTable.get(8380) + currentUrl());
                    } catch (Exception e) {
                        logger.info(StringTable.get(8380) + currentUrl() + StringTable.get(8383) + e.toString());
                    } finally {
                        if (urlConnection != null) {
                            urlConnection.disconnect();
                        }
                        // Move on to the next probe URL unless this one answered.
                        if (!gotValidHttpResponse) {
                            advanceUrlIndex();
                        }
                    }
                }
                // A probe whose timeout fired was already reported as lost, and a newer probe may
                // be running, so its late result is dropped.
                if (executor.isShutdown()) {
                    return;
                }
                // Removing the pending timeout keeps it from later overriding this result.
                handler.removeCallbacks(timeout);
                checking = false;
                if (gotValidHttpResponse) {
                    // This runs on the executor thread, so listeners may be called from it as well
                    // as from the handler and network callback threads.
                    updateState(ConnectionState.CONNECTION_AVAILABLE);
                } else {
                    updateState(ConnectionState.NO_CONNECTION);
                    scheduleRetry();
                }
                logger.info(StringTable.get(8385) + connectionState);
                executor.shutdownNow();
            }
        });
    }

    /**
     * Called once a connection is confirmed, so the next outage starts backing off again from one
     * second.
     */
    private void cancelRetry() {
        handler.removeCallbacks(retryRunnable);
        retryCount = 0;
        retryScheduled = false;
    }

    private void notifyListener(Listener listener, ConnectionState state, TransportType transportType) {
        // A null state would throw here; updateState only passes the two enum values.
        switch (state) {
            case NO_CONNECTION:
                listener.onConnectionLost();
                break;
            case CONNECTION_AVAILABLE:
                listener.onConnectionAvailable(transportType);
                break;
        }
    }

    private void notifyListeners(ConnectionState state, TransportType transportType) {
        Iterator<WeakReference<Listener>> i = listeners.iterator();
        while (i.hasNext()) {
            Listener listener = i.next().get();
            // A listener that was garbage collected is removed through the iterator while walking
            // the set.
            if (listener == null) {
                i.remove();
                continue;
            }
            notifyListener(listener, state, transportType);
        }
    }

    private String currentUrl() {
        return probeUrls[urlIndex];
    }

    private void advanceUrlIndex() {
        // Wraps around: with three URLs, index 2 advances to 0.
        urlIndex = (urlIndex + 1 >= probeUrls.length) ? 0 : urlIndex + 1;
    }

    private void scheduleRetry() {
        // No retries while no listener is registered, since nobody would hear the result.
        if (listeners.size() == 0) {
            logger.info(StringTable.get(8917));
            return;
        }
        // While a probe runs, its own timeout or result will schedule the retry if it is still
        // needed.
        if (retryScheduled || checking) {
            return;
        }
        retryScheduled = true;
        // Removing first keeps at most one retryRunnable queued.
        handler.removeCallbacks(retryRunnable);
        handler.postDelayed(retryRunnable, retryDelay());
    }

    private Runnable retryRunnable = new Runnable() {
        public void run() {
            logger.info(StringTable.get(8279));
            // Counting before the check lengthens the next delay if this attempt fails too.
            ++retryCount;
            retryScheduled = false;
            checkConnection();
        }
    };

    // Update the connection state and transport type, notifying listeners if they changed.
    private void updateState(ConnectionState state) {
        // Transport is read fresh each time, so a switch from WIFI to CELLULAR while staying
        // connected still notifies listeners.
        TransportType transportType = detectTransport(connectivityManager);
        if (connectionState != state || this.transportType != transportType) {
            connectionState = state;
            this.transportType = transportType;
            notifyListeners(state, transportType);
            logger.info(StringTable.get(8919) + state);
            if (connectionState != ConnectionState.CONNECTION_AVAILABLE) {
                scheduleRetry();
            } else {
                cancelRetry();
            }
        } else {
            logger.info(StringTable.get(8918) + connectionState);
            // An unchanged failure still schedules a retry, which keeps polling with back-off
            // while offline.
            if (connectionState != ConnectionState.CONNECTION_AVAILABLE) {
                scheduleRetry();
            }
        }
    }

    // Register a callback to receive notifications when the active network changes and
    // start listening.
    @Override
    public void start(Context context) {
        // Below Lollipop no callback is registered, so listeners never hear anything.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(StringTable.get(8920));
        // Without a manager no callback is registered and the monitor stays idle.
        if (connectivityManager == null) {
            logger.error(StringTable.get(8921));
            return;
        }
        NetworkRequest.Builder requestBuilder = new NetworkRequest.Builder();
        // The listed transport types are alternatives: a network with any of them and the internet
        // capability matches.
        requestBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        requestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        requestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);
        requestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        requestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        requestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_BLUETOOTH);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // From Android M on, only networks the system has validated match, in line with the
            // check in onCapabilitiesChanged.
            requestBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        connectivityManager.registerNetworkCallback(
                requestBuilder.build(),
                networkCallback);
    }

    // Listeners are held weakly; one that has been garbage collected is dropped while notifying.
    @Override
    public void addListener(Listener listener) {
        listeners.add(new WeakReference<>(listener));
    }

    /**
     * Private so instances come only from getInstance.
     */
    private NetworkConnectivityMonitor() {
    }
}
