package app.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import strings.StringTable;

/** V3: network services, called as the SDK's native side calls NetworkServices. */
@RunWith(RobolectricTestRunner.class)
public class NetworkServicesTest {
    private final NetworkServices network = NetworkServices.getInstance();

    @Test
    public void socketSessionSendsAndReceives() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            assertEquals(0, network.createTlsSocket(1, "127.0.0.1", server.getLocalPort(), true));
            try (Socket peer = server.accept()) {
                assertEquals(4, network.writeData(1, "ping".getBytes()));
                InputStream in = peer.getInputStream();
                byte[] got = new byte[4];
                for (int n = 0; n < 4; ) n += in.read(got, n, 4 - n);
                assertEquals("ping", new String(got));
                OutputStream out = peer.getOutputStream();
                out.write("pong".getBytes());
                out.flush();
                long end = System.currentTimeMillis() + 5000;
                while (network.received(1).length < 4 && System.currentTimeMillis() < end) Thread.sleep(20);
                assertEquals("pong", new String(network.received(1)));
                network.destroyTlsSocket(1);
            }
        }
        // the session is gone; unknown sessions and refused connections fail
        assertEquals(-1, network.writeData(1, "x".getBytes()));
        assertEquals(0, network.upgradeToSsl(1, "localhost"));
        int closedPort;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = s.getLocalPort();
        }
        assertEquals(-1, network.createTlsSocket(2, "127.0.0.1", closedPort, false));
    }

    @Test
    public void deviceFacts() {
        Context context = RuntimeEnvironment.getApplication();
        network.setContext(context);
        assertEquals(context.getCacheDir().getAbsolutePath(), new String(network.getCacheFolder()));
        // The telephony and connectivity service names are hidden; the platform has no service by
        // the placeholder, so carrier, country and network type are the code's fallbacks.
        assertEquals(StringTable.get(7827), new String(network.getCarrier()));
        assertEquals(StringTable.get(7829), new String(network.getCountry()));
        assertEquals(StringTable.get(7832), new String(network.getNetworkType()));
        network.refreshIpAddresses();
        assertTrue(network.getNumIpAddresses() > 0);
        int length = network.getIpAddress(0).length;
        assertTrue(length == 4 || length == 16);
        assertEquals(StringTable.get(7830), new String(network.getIpAddress(network.getNumIpAddresses())));
        network.setContext(null);
        assertEquals(StringTable.get(7825), new String(network.getCacheFolder()));
        assertArrayEquals(new byte[0], network.getApplicationUUID());
    }

    @Test
    public void applicationUuidIsStableAndReplacedWhenCorrupt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        network.setContext(context);
        File file = context.getFileStreamPath(StringTable.get(7821));
        Files.write(file.toPath(), "0123456789abcdef0123456789ABCDEF".getBytes());
        assertEquals("0123456789abcdef0123456789ABCDEF", new String(network.getApplicationUUID()));
        assertEquals("0123456789abcdef0123456789ABCDEF", new String(network.getApplicationUUID()));

        // a corrupt id is deleted from private storage, and the next call stores a new one
        Files.write(file.toPath(), "not an id".getBytes());
        assertArrayEquals(new byte[0], network.getApplicationUUID());
        assertFalse(file.exists());
        String created = new String(network.getApplicationUUID());
        assertArrayEquals(created.getBytes(), Files.readAllBytes(file.toPath()));
        // The dash-removal pattern is hidden, so the new id keeps the UUID's dashes (36 chars); read
        // back it is not 32 hex digits, so it counts as corrupt and is replaced by another.
        assertTrue(created.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
        assertArrayEquals(new byte[0], network.getApplicationUUID());
        assertNotEquals(created, new String(network.getApplicationUUID()));
    }
}
