package com.lanrodex.sdk.jni;

/** Stand-in for the voice SDK's generated HttpRequestProcessorBase director base: the members the project overrides. */
public abstract class HttpRequestProcessorBase {
    public abstract boolean cancel(int requestId);

    public abstract boolean process(int outRequestId, byte[] utf8Url, byte[] utf8FormBody, int method, byte[] utf8UrlPrefix, byte[] utf8UrlSuffix, byte[] utf8Filename, boolean base64Encode, long reserved, byte[] utf8Body, byte[] utf8ProxyHost, int proxyPort, byte[] utf8UserAgent, int[] outErrorCodes, int[] outHttpResponseCodes, byte[][] outContentBuffers, byte[][] outBodyBuffers);

    public abstract boolean reuse(int requestId);
}
