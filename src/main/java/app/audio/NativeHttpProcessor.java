/*
 * Connects the native request interface to HttpFetcher. process decodes the byte-array arguments
 * into a Request, runs it synchronously through the shared fetcher under the caller's id, and
 * writes the outcome into slot 0 of each output array. cancel and reuse forward to the fetcher's
 * cancel and resetCancelled for the same id.
 */
package app.audio;

import com.lanrodex.sdk.jni.HttpRequestProcessorBase;

public final class NativeHttpProcessor extends HttpRequestProcessorBase {
    private static final NativeHttpProcessor INSTANCE = new NativeHttpProcessor();

    private NativeHttpProcessor() {
    }

    public static NativeHttpProcessor getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean cancel(int requestId) {
        HttpFetcher.getInstance().cancel(requestId);
        return true;
    }

    @Override
    public boolean process(int outRequestId, byte[] utf8Url, byte[] utf8FormBody, int method, byte[] utf8UrlPrefix, byte[] utf8UrlSuffix, byte[] utf8Filename, boolean base64Encode, long reserved, byte[] utf8Body, byte[] utf8ProxyHost, int proxyPort, byte[] utf8UserAgent, int[] outErrorCodes, int[] outHttpResponseCodes, byte[][] outContentBuffers, byte[][] outBodyBuffers) {
        // Each byte array is decoded with the platform default charset. reserved is never read,
        // and the timeouts keep the Request defaults.
        HttpFetcher.Request request = new HttpFetcher.Request();
        request.url = new String(utf8Url);
        request.formBody = new String(utf8FormBody);
        request.method = method;
        request.prefix = new String(utf8UrlPrefix);
        request.suffix = new String(utf8UrlSuffix);
        request.filePath = new String(utf8Filename);
        request.encodeBase64 = base64Encode;
        request.body = new String(utf8Body);
        request.proxyHost = new String(utf8ProxyHost);
        request.proxyPort = proxyPort;
        request.userAgent = new String(utf8UserAgent);
        // Blocks until the request ends. outContentBuffers gets an empty array when there is no
        // content type, and outBodyBuffers gets null for error-code responses.
        HttpFetcher.Response response = HttpFetcher.getInstance().send(outRequestId, request);
        outErrorCodes[0] = response.errorCode;
        outHttpResponseCodes[0] = response.httpStatus;
        outContentBuffers[0] = response.getContentBytes();
        outBodyBuffers[0] = response.body;
        return true;
    }

    @Override
    public boolean reuse(int requestId) {
        HttpFetcher.getInstance().resetCancelled(requestId);
        return true;
    }
}
