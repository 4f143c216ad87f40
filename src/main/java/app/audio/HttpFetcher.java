/*
 * Runs blocking HTTP requests on a shared cached thread pool and turns each outcome into a
 * Response holding an error code, a status, a content type and a body. send submits doRequest,
 * records the Future under the caller's request id and waits for it. cancel marks the id and
 * interrupts its futures, and that mark refuses later sends for the id until resetCancelled.
 * doRequest opens the connection through an optional proxy, applies a trust context built once
 * from the provider's certificate, and hands off to uploadFile or performRequest. The lazily
 * created singleton guards its maps with its own monitor.
 */
package app.audio;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManagerFactory;

import strings.StringTable;

final class HttpFetcher {
    /**
     * Body given to responses that carry no real content: error statuses, and finished downloads
     * whose data sits in the cache file instead.
     */
    private static final byte[] EMPTY_BODY = StringTable.get(10081).getBytes();
    /**
     * Proxy URI schemes that make createProxy choose a SOCKS proxy; every other scheme gets an
     * HTTP proxy.
     */
    private static final Set<String> SOCKS_SCHEMES = new HashSet<String>() {
        {
            add(StringTable.get(1562));
            add(StringTable.get(1563));
            add(StringTable.get(1564));
            add(StringTable.get(1565));
        }
    };
    /**
     * Static unbounded pool. Each send holds one worker for the whole request while the calling
     * thread waits on the Future.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Set by createSslContext only after a successful build and kept from then on. While it is
     * null, each HTTPS request tries again to build it.
     */
    private SSLContext sslContext = null;
    /**
     * Futures by request id. The value is a set because several sends may share an id, and cancel
     * must reach all of them. Guarded by this.
     */
    private final Map<Integer, Set<Future<Response>>> pendingRequests = new HashMap<>();
    /**
     * Ids marked by cancel. The mark outlives the requests and makes send return 5001 until
     * resetCancelled removes it.
     */
    private final Map<Integer, Boolean> cancelledRequests = new HashMap<>();

    private HttpFetcher() {
        // Install a default cookie handler when the platform supports it.
        if (HttpEnvironment.getProvider().isCookieHandlerSupported()) {
            enableCookies();
        }
    }

    /**
     * Methods 0 and 1 leave the switch and use the shared status and body handling at the end.
     * Method 2 streams to a cache file and returns from inside its case. Any other value returns
     * 10001 before the server is contacted.
     */
    private Response performRequest(HttpURLConnection connection, Request request) throws IOException {
        switch (request.method) {
            case 0: {
                connection.setRequestMethod(StringTable.get(10082));
                break;
            }
            case 1: {
                connection.setRequestMethod(StringTable.get(10084));
                String body;
                // A non-empty body takes priority over formBody, and each choice sends its own
                // content-type value.
                if (StreamUtils.isEmpty(request.body)) {
                    connection.setRequestProperty(StringTable.get(10085), StringTable.get(10086));
                    body = request.formBody;
                } else {
                    connection.setRequestProperty(StringTable.get(10085), StringTable.get(10087));
                    body = request.body;
                }

                connection.setDoOutput(true);
                // The length is the byte count, not the character count, and must equal what is
                // written below. Fixed-length mode streams the body instead of having the
                // connection buffer it.
                connection.setFixedLengthStreamingMode(body.getBytes().length);

                OutputStream out = null;
                BufferedOutputStream bufferedOut = null;
                try {
                    out = connection.getOutputStream();
                    bufferedOut = new BufferedOutputStream(out);
                    bufferedOut.write(body.getBytes());
                } finally {
                    StreamUtils.closeQuietly(bufferedOut, out);
                }

                break;
            }
            case 2: {
                // Downloads replace the 15 s timeouts set by doRequest with downloadTimeout, which
                // is 60 s unless the caller changes it.
                connection.setConnectTimeout(request.downloadTimeout);
                connection.setReadTimeout(request.downloadTimeout);
                connection.setRequestMethod(StringTable.get(10082));

                // The cache file is named after the last path segment: /media/a/track.mp3 is saved
                // as track.mp3 and overwrites any earlier file of that name. getPath leaves out
                // the query string.
                String fileName = new File(connection.getURL().getPath()).getName();

                File cacheDir = HttpEnvironment.getProvider().getCacheDir();
                // Checked before the status is read. With the default provider, which has no cache
                // directory, every download returns 10007.
                if (cacheDir == null || !cacheDir.exists()) {
                    return new Response(10007);
                }

                // An error status has no body to read (getInputStream throws), so it is returned
                // before the cache file is opened.
                int httpStatus = connection.getResponseCode();
                if (httpStatus >= 400) {
                    return new Response(httpStatus, EMPTY_BODY);
                }

                File file = new File(cacheDir, fileName);
                InputStream in = null;
                BufferedInputStream bufferedIn = null;
                OutputStream out = null;
                BufferedOutputStream bufferedOut = null;
                try {
                    in = connection.getInputStream();
                    bufferedIn = new BufferedInputStream(in);
                    out = new FileOutputStream(file);
                    bufferedOut = new BufferedOutputStream(out);
                    StreamUtils.copyStream(bufferedIn, bufferedOut);
                } finally {
                    StreamUtils.closeQuietly(bufferedOut, out);
                    StreamUtils.closeQuietly(bufferedIn, in);
                }

                // Other statuses are checked after the body is on disk. A non-200 status deletes the
                // file and returns the status without a content type.
                if (httpStatus != HttpURLConnection.HTTP_OK) {
                    // A failed delete is only logged; the status is returned either way.
                    if (!file.delete()) {
                        Logger.log(StringTable.get(10083) + file.getPath());
                    }

                    return new Response(httpStatus, EMPTY_BODY);
                }

                // Only a 200 carries the content type. The body stays EMPTY_BODY because the data
                // now lives in the cache file named after the URL.
                return new Response(httpStatus, connection.getContentType(), EMPTY_BODY);
            }
            default: {
                return new Response(10001);
            }
        }

        // Shared tail for methods 0 and 1, reached once the request method and any body have been
        // written.
        int httpStatus = connection.getResponseCode();
        if (httpStatus >= 400) {
            return new Response(httpStatus, EMPTY_BODY);
        }

        byte[] body = readBody(connection);
        // Null means the body went over readBody's 1 MiB limit. It is reported as 10005, the same
        // code uploadFile uses for an oversize file.
        if (body == null) {
            return new Response(10005);
        }

        String mimeType = connection.getContentType();
        // Only a 200 keeps the content type. Other statuses below 400, such as 204, keep the body
        // but report no type.
        switch (httpStatus) {
            case HttpURLConnection.HTTP_OK:
                return new Response(httpStatus, mimeType, body);
            default:
                return new Response(httpStatus, body);
        }
    }

    /**
     * Reads the whole body into memory, capped at 1048576 bytes. A declared Content-Length over
     * the cap is refused before copying. An unknown length (-1) passes that check and is left to
     * the limited copy. Either refusal disconnects and returns null.
     */
    private byte[] readBody(HttpURLConnection connection) throws IOException {
        InputStream in = null;
        BufferedInputStream bufferedIn = null;
        ByteArrayOutputStream out = null;
        try {
            in = connection.getInputStream();
            bufferedIn = new BufferedInputStream(in);
            out = new ByteArrayOutputStream();
            int maxCopy = 1048576;
            if (connection.getContentLength() > maxCopy) {
                connection.disconnect();
                return null;
            }

            if (!StreamUtils.copyStreamLimited(bufferedIn, out, maxCopy)) {
                connection.disconnect();
                return null;
            }

            return out.toByteArray();
        } finally {
            StreamUtils.closeQuietly(out);
            StreamUtils.closeQuietly(bufferedIn, in);
        }
    }

    public static HttpFetcher getInstance() {
        return HttpFetcher.InstanceHolder.INSTANCE;
    }

    /**
     * The constructor calls this only when isCookieHandlerSupported() is true, and
     * ContextEnvironment ties that to API 9.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static void enableCookies() {
        CookieManager cookieManager = new CookieManager();
        CookieHandler.setDefault(cookieManager);
    }

    /**
     * Synchronized so that concurrent HTTPS requests build the context at most once. The key store
     * holds only the provider's certificate and backs the trust managers, so connections using
     * this context accept only chains that validate against that certificate. No key managers are
     * given, so no client certificate is offered. A null stream or any listed failure returns null
     * without caching anything, and the next call tries again.
     */
    private synchronized SSLContext createSslContext() {
        if (sslContext == null) {
            InputStream in = null;
            BufferedInputStream bufferedIn = null;
            try {
                in = HttpEnvironment.getProvider().openCertificate();
                if (in == null) {
                    return null;
                }

                bufferedIn = new BufferedInputStream(in);
                CertificateFactory certificateFactory = CertificateFactory.getInstance(StringTable.get(10088));
                Certificate certificate = certificateFactory.generateCertificate(bufferedIn);
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with null creates an empty store, which must happen before an entry can
                // be set.
                keyStore.load(null, null);
                keyStore.setCertificateEntry(StringTable.get(10089), certificate);
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init(keyStore);
                SSLContext ctx = SSLContext.getInstance(StringTable.get(10090));
                ctx.init(null, trustManagerFactory.getTrustManagers(), null);
                sslContext = ctx;
            } catch (IOException | KeyManagementException | NoSuchAlgorithmException | CertificateException | KeyStoreException exception) {
                Logger.logException(exception);
            } finally {
                StreamUtils.closeQuietly(bufferedIn);
                StreamUtils.closeQuietly(in);
            }
        }

        return sslContext;
    }

    /**
     * Callers must hold the monitor, since cancelledRequests is a plain HashMap.
     */
    private boolean isCancelled(int id) {
        Boolean cancelled = cancelledRequests.get(id);
        return cancelled != null && cancelled;
    }

    /**
     * Runs on an executor thread and turns every IOException into an error code, so the Future
     * fails only on unchecked exceptions. Each specific catch is an IOException subclass and must
     * come before the general one.
     */
    private Response doRequest(Request request) {
        try {
            // openConnection does not connect yet, so the timeouts and headers set below take
            // effect on the connect that happens later.
            URLConnection connection = new URL(request.url).openConnection(createProxy(request));
            // Non-HTTP URLs such as file: give other connection types and are rejected with 10003.
            if (!(connection instanceof HttpURLConnection)) {
                return new Response(10003);
            }

            HttpURLConnection httpUrlConnection = (HttpURLConnection) connection;
            httpUrlConnection.setConnectTimeout(request.connectTimeout);
            httpUrlConnection.setReadTimeout(request.readTimeout);
            httpUrlConnection.setInstanceFollowRedirects(true); // Follow redirects.
            httpUrlConnection.setRequestProperty(StringTable.get(10091), request.userAgent);

            if (httpUrlConnection instanceof HttpsURLConnection) {
                HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) httpUrlConnection;
                SSLContext ctx = createSslContext();
                // Without a context, the connection keeps the platform's default socket factory
                // and trust store.
                if (ctx != null) {
                    httpsUrlConnection.setSSLSocketFactory(ctx.getSocketFactory());
                }
            }

            if (!StreamUtils.isEmpty(request.filePath)) {
                // A file path takes priority over method, so an upload ignores method, body and
                // formBody.
                return uploadFile(httpUrlConnection, request);
            }

            return performRequest(httpUrlConnection, request);
        } catch (UnknownHostException exception) {
            return new Response(10006);
        } catch (MalformedURLException exception) {
            Logger.logException(exception);
            return new Response(10011);
        } catch (SSLHandshakeException exception) {
            Logger.logException(exception);
            return new Response(10077);
        } catch(SSLPeerUnverifiedException exception) {
            Logger.logException(exception);
            return new Response(10077);
        } catch (SocketTimeoutException exception) {
            Logger.logException(exception);
            return new Response(10028);
        } catch (EOFException exception) {
            Logger.logException(exception);
            return new Response(10012);
        } catch (IOException exception) {
            Logger.logException(exception);
            String message = exception.getMessage();
            if (message != null && Pattern.matches(StringTable.get(10092), message)) {
                // Messages that match the table pattern get 10077, the code the SSL exceptions
                // above get. Other I/O failures get 10012, as EOFException does.
                return new Response(10077);
            }
            return new Response(10012);
        }
    }

    /**
     * Sends the file, optionally Base64-encoded and wrapped in prefix and suffix, as a
     * fixed-length body, then reads the reply the same way as performRequest's shared tail. A file
     * over 1048576 bytes returns 10005 before anything is sent.
     */
    private Response uploadFile(HttpURLConnection connection, Request request) throws IOException {
        File file = new File(request.filePath);
        connection.setDoOutput(true);
        connection.setRequestMethod(StringTable.get(10093));
        long fileSize = file.length();
        int maxFileSize = 1048576;
        if (fileSize > maxFileSize) {
            return new Response(10005);
        }
        if (request.encodeBase64) {
            // Unwrapped Base64 writes 4 characters for each padded 3-byte group. A 10-byte file
            // gives (10 + 2) / 3 * 4 = 16 bytes.
            fileSize = (fileSize + 2) / 3 * 4;
        }
        if (!StreamUtils.isEmpty(request.prefix)) {
            // Byte counts are added, because the declared length must equal the bytes written. A
            // 100-byte raw file with a 5-byte prefix and a 3-byte suffix declares 108.
            fileSize += request.prefix.getBytes().length;
        }
        if (!StreamUtils.isEmpty(request.suffix)) {
            fileSize += request.suffix.getBytes().length;
        }
        // The file part is at most 1398104 bytes after encoding, since (1048576 + 2) / 3 * 4 =
        // 1398104.
        connection.setFixedLengthStreamingMode((int) fileSize);
        connection.setRequestProperty(StringTable.get(10094), StringTable.get(10095));
        OutputStream out = null;
        BufferedOutputStream bufferedOut = null;
        InputStream in = null;
        BufferedInputStream bufferedIn = null;
        try {
            in = new FileInputStream(file);
            bufferedIn = new BufferedInputStream(in);
            out = connection.getOutputStream();
            bufferedOut = new BufferedOutputStream(out);
            if (!StreamUtils.isEmpty(request.prefix)) {
                bufferedOut.write(request.prefix.getBytes());
            }
            if (request.encodeBase64) {
                // Encode the whole file (at most 1 MiB) at once, so padding comes only at the end.
                ByteArrayOutputStream raw = new ByteArrayOutputStream();
                StreamUtils.copyStream(bufferedIn, raw);
                bufferedOut.write(Base64.encode(raw.toByteArray(), Base64.NO_WRAP));

                bufferedOut.flush();
            } else {
                StreamUtils.copyStream(bufferedIn, bufferedOut);
            }
            if (!StreamUtils.isEmpty(request.suffix)) {
                bufferedOut.write(request.suffix.getBytes());
            }
        } finally {
            StreamUtils.closeQuietly(bufferedOut, out);
            StreamUtils.closeQuietly(bufferedIn, in);
        }

        // The reply is read only after the output streams are closed, which completes the
        // fixed-length body.
        int httpStatus = connection.getResponseCode();
        if (httpStatus >= 400) {
            return new Response(httpStatus, EMPTY_BODY);
        }

        byte[] body = readBody(connection);
        if (body == null) {
            return new Response(10005);
        }

        String mimeType = connection.getContentType();
        switch (httpStatus) {
            case HttpURLConnection.HTTP_OK:
                return new Response(httpStatus, mimeType, body);
            default:
                return new Response(httpStatus, body);
        }
    }

    /**
     * The id is marked under the same monitor that send uses to check and register. A racing send
     * therefore either sees the mark before it submits, or already has its future in
     * pendingRequests. cancel(true) interrupts the worker, and the waiting send returns 5001.
     */
    public void cancel(final int id) {
        synchronized (this) {
            cancelledRequests.put(id, Boolean.TRUE);
            // Iterating through the pending requests for the given id and
            // cancel them.
            if (pendingRequests.get(id) != null) {
                for (Future<Response> aPendingRequest : pendingRequests.get(id)) {
                    aPendingRequest.cancel(true);
                }
            }
        }
    }

    /**
     * Builds the Proxy from proxyHost and proxyPort. An empty host, or one that is not a valid
     * URI, means a direct connection. The port always comes from proxyPort, and any port written
     * inside proxyHost is ignored.
     */
    Proxy createProxy(Request request) {
        if (!StreamUtils.isEmpty(request.proxyHost)) {
            try {
                URI uri = new URI(request.proxyHost);
                if (StreamUtils.isEmpty(uri.getScheme())) {
                    uri = new URI(StringTable.get(10096) + request.proxyHost);
                }

                // Identify proxy host name or IP.
                InetSocketAddress address = new InetSocketAddress(uri.getHost(), request.proxyPort);

                // Identify proxy type.
                String scheme = uri.getScheme();
                if (SOCKS_SCHEMES.contains(scheme)) {
                    return new Proxy(Proxy.Type.SOCKS, address);
                }

                // Default to HTTP scheme.
                return new Proxy(Proxy.Type.HTTP, address);
            } catch (URISyntaxException exception) {
                Logger.logException(exception);
            }
        }

        return Proxy.NO_PROXY;
    }

    /**
     * Blocks the calling thread until the request ends or is cancelled. The cancellation check and
     * registration happen together under the monitor. The wait happens outside it, so cancel can
     * run in the meantime.
     */
    public Response send(int requestId, final Request request) {
        Future<Response> future;
        synchronized (this) {
            if (isCancelled(requestId)) {
                return new Response(5001);
            }

            future = executor.submit(new Callable<Response>() {
                @Override
                public Response call() {
                    return doRequest(request);
                }
            });

            if (pendingRequests.get(requestId) == null) {
                pendingRequests.put(requestId, new HashSet<>());
            }
            pendingRequests.get(requestId).add(future);
        }

        try {
            Response result = future.get();
            synchronized (this) {
                // A cancel that arrives after the request completed still turns its result into
                // 5001.
                if (isCancelled(requestId)) {
                    return new Response(5001);
                }

                return result;
            }
        } catch (InterruptedException exception) {
            Logger.logException(exception);
            return new Response(5001);
        } catch (CancellationException exception) {
            Logger.logException(exception);
            return new Response(5001);
        } catch (ExecutionException exception) {
            // doRequest handles IOExceptions itself, so only unchecked exceptions from the request
            // reach this catch.
            Logger.logException(exception);
            return new Response(10050);
        } finally {
            synchronized (this) {
                // The set for this id is never removed from the map, so this lookup finds the set
                // created at registration.
                pendingRequests.get(requestId).remove(future);
            }
        }
    }

    /**
     * Lets an id be used again after cancel. Until this is called for a cancelled id, every send
     * with that id returns 5001.
     */
    public void resetCancelled(int id) {
        synchronized (this) {
            cancelledRequests.remove(id);
        }
    }

    /**
     * Class initialization creates the instance exactly once, on the first getInstance call. The
     * constructor reads the provider's cookie setting at that moment.
     */
    private static class InstanceHolder {
        private static final HttpFetcher INSTANCE = new HttpFetcher();
    }

    /**
     * Mutable description of one request. Timeouts are in milliseconds. method selects the branch
     * in performRequest, and a non-empty filePath sends it to uploadFile whatever method is.
     */
    public static class Request {
        public String url;
        public String formBody;
        public String filePath;
        public String prefix;
        public String suffix;
        public boolean encodeBase64;
        public String body;
        public String proxyHost;
        public int proxyPort;
        public String userAgent;
        public int connectTimeout = 15000;
        public int readTimeout = 15000;
        public int downloadTimeout = 60000;
        public int method = 0;
    }

    /**
     * Immutable result. Responses built from an error code have status 0 and a null content type
     * and body. The other constructors carry the HTTP status.
     */
    public static class Response {
        public final int errorCode;
        public final int httpStatus;
        public final String contentType;
        public final byte[] body;

        public Response(int errorCode) {
            this.errorCode = errorCode;
            this.httpStatus = 0;
            this.contentType = null;
            this.body = null;
        }

        public Response(int httpStatus, String contentType, byte[] body) {
            this.errorCode = mapStatus(httpStatus);
            this.httpStatus = httpStatus;
            this.contentType = contentType;
            this.body = body;
        }

        public Response(int httpStatus, byte[] body) {
            this.errorCode = mapStatus(httpStatus);
            this.httpStatus = httpStatus;
            this.contentType = null;
            this.body = body;
        }

        /**
         * Returns 0 for every status, so status-based Responses report error code 0 even for 4xx
         * and 5xx. Those are told apart through httpStatus.
         */
        private static int mapStatus(int httpStatus) {
            return 0;
        }

        /**
         * Never returns null: a missing or empty content type becomes a zero-length array.
         */
        public byte[] getContentBytes() {
            if (StreamUtils.isEmpty(this.contentType)) {
                return new byte[0];
            }

            return this.contentType.getBytes();
        }
    }
}
