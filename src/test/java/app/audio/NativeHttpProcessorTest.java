package app.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** V2: HTTP for native code, called as the SDK's native side calls NativeHttpProcessor. */
@RunWith(RobolectricTestRunner.class)
public class NativeHttpProcessorTest {
    private HttpServer server;
    private final AtomicInteger served = new AtomicInteger();
    private String base;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            served.incrementAndGet();
            byte[] body = "hello".getBytes();
            exchange.getResponseHeaders().add("Content-Type", "text/plain");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Plays the native side: one process call; returns {error, status} and fills content/body. */
    private static int[] process(int id, String url, int method, String filePath, boolean base64, String body, byte[][] content, byte[][] responseBody) {
        int[] error = new int[1];
        int[] status = new int[1];
        NativeHttpProcessor.getInstance().process(id, url.getBytes(), "a=1".getBytes(), method, "pre".getBytes(), "post".getBytes(),
                filePath.getBytes(), base64, 0L, body.getBytes(), new byte[0], 0, "agent".getBytes(), error, status, content, responseBody);
        return new int[] {error[0], status[0]};
    }

    @Test
    public void requestsGetTheTransportErrorForTheHiddenMethodNames() throws Exception {
        File upload = File.createTempFile("upload", ".bin");
        Files.write(upload.toPath(), new byte[5000]);
        // GET, POST with a body, a Base64 upload and a download. The HTTP method names are hidden;
        // the platform refuses each placeholder as a method, so every request ends as 10012 unsent.
        Object[][] requests = {{0, "", ""}, {1, "", "{\"k\":1}"}, {1, upload.getPath(), ""}, {2, "", ""}};
        for (Object[] r : requests) {
            byte[][] content = new byte[1][];
            byte[][] body = new byte[1][];
            assertArrayEquals(new int[] {10012, 0}, process(1, base + "/file.txt", (Integer) r[0], (String) r[1], true, (String) r[2], content, body));
            assertArrayEquals(new byte[0], content[0]);
            assertNull(body[0]);
        }
        assertEquals(0, served.get());
    }

    @Test
    public void errorCodesForBadRequests() {
        // an unknown method is refused before connecting
        assertEquals(10001, process(2, base + "/", 3, "", false, "", new byte[1][], new byte[1][])[0]);
        // a URL that is not HTTP
        assertEquals(10003, process(2, "file:///tmp/x", 0, "", false, "", new byte[1][], new byte[1][])[0]);
        // a malformed URL
        assertEquals(10011, process(2, "no url", 0, "", false, "", new byte[1][], new byte[1][])[0]);
        assertEquals(0, served.get());
    }

    @Test
    public void cancelledIdAnswers5001UntilReused() {
        NativeHttpProcessor.getInstance().cancel(9);
        assertEquals(5001, process(9, base + "/", 3, "", false, "", new byte[1][], new byte[1][])[0]);
        NativeHttpProcessor.getInstance().reuse(9);
        assertEquals(10001, process(9, base + "/", 3, "", false, "", new byte[1][], new byte[1][])[0]);
    }
}
