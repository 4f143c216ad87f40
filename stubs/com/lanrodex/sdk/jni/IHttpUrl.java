package com.lanrodex.sdk.jni;

/** Stand-in for the voice SDK's generated IHttpUrl director base: the members the project overrides. */
public abstract class IHttpUrl {
    public abstract byte[] urlDecode(byte[] utf8EncodedUrl);
    public abstract byte[] urlEncode(byte[] utf8UnencodedUrl);
}
