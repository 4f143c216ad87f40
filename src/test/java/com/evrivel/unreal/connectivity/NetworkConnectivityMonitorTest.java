package com.evrivel.unreal.connectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import strings.StringTable;

/** U3: NetworkConnectivityMonitor reports networks becoming available (with transport) and lost. */
@RunWith(RobolectricTestRunner.class)
public class NetworkConnectivityMonitorTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
    private final List<String> reports = new CopyOnWriteArrayList<>();
    // Held here: the monitor keeps its listeners weakly.
    private final ConnectivityMonitor.Listener listener = new ConnectivityMonitor.Listener() {
        public void onConnectionAvailable(ConnectivityMonitor.TransportType via) {
            reports.add("available " + via);
        }

        public void onConnectionLost() {
            reports.add("lost");
        }
    };
    private ConnectivityMonitor monitor;

    @Before
    public void newMonitor() throws Exception {
        Field instance = NetworkConnectivityMonitor.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        monitor = NetworkConnectivityMonitor.getInstance();
        monitor.addListener(listener);
    }

    @Test
    public void wifiIsReportedAvailableThenLostWhenTheProbeFails() throws Exception {
        ConnectivityManager.NetworkCallback callback = start();
        callback.onAvailable(activate(ConnectivityManager.TYPE_WIFI, NetworkCapabilities.TRANSPORT_WIFI));
        // The first connect is reported at once; the probe URLs are hidden-string placeholders, which
        // no connection can open, so the probe then reports the connection lost.
        awaitReports(2);
        assertEquals(List.of("available WIFI", "lost"), reports);
    }

    @Test
    public void cellularIsReportedWithItsTransport() throws Exception {
        start().onAvailable(activate(ConnectivityManager.TYPE_MOBILE, NetworkCapabilities.TRANSPORT_CELLULAR));
        awaitReports(1);
        assertEquals("available CELLULAR", reports.get(0));
    }

    @Test
    public void lostThenAvailableNeedsTheProbe() throws Exception {
        ConnectivityManager.NetworkCallback callback = start();
        Network wifi = activate(ConnectivityManager.TYPE_WIFI, NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setActiveNetworkInfo(null);
        callback.onLost(wifi);
        assertEquals(List.of("lost"), reports);
        // After the first report only a probe can confirm a connection; with placeholder URLs it
        // fails, and the change of transport (none to Wi-Fi) is reported as lost again.
        callback.onAvailable(activate(ConnectivityManager.TYPE_WIFI, NetworkCapabilities.TRANSPORT_WIFI));
        awaitReports(2);
        assertEquals(List.of("lost", "lost"), reports);
    }

    @Test
    public void startWithoutTheConnectivityServiceRegistersNothing() {
        // The service name is a hidden-string placeholder: the platform has no service by that name,
        // so the monitor logs an error and registers no callback.
        monitor.start(app);
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
    }

    // Starts the monitor with a context that serves the connectivity service under the looked-up
    // name (a placeholder here) and returns the callback it registered.
    private ConnectivityManager.NetworkCallback start() {
        String serviceName = StringTable.get(8920);
        Context context = new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public Object getSystemService(String name) {
                return name.equals(serviceName) ? cm : super.getSystemService(name);
            }
        };
        monitor.start(context);
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
        return shadowOf(cm).getNetworkCallbacks().iterator().next();
    }

    // Makes the network of this type the connected, active one with the given transport.
    private Network activate(int type, int transport) {
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        Network network = cm.getActiveNetwork();
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(transport);
        shadowOf(cm).setNetworkCapabilities(network, caps);
        return network;
    }

    private void awaitReports(int count) throws InterruptedException {
        for (int i = 0; i < 100 && reports.size() < count; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(100);
    }
}
