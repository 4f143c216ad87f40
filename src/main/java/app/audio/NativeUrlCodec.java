/*
 * Exposes UrlCodec to native code through byte arrays, converting each input to a String and each
 * result back to bytes with the platform default charset.
 */
package app.audio;

import com.lanrodex.sdk.jni.IHttpUrl;

public final class NativeUrlCodec extends IHttpUrl {
    private static final NativeUrlCodec INSTANCE = new NativeUrlCodec();

    private NativeUrlCodec() {
    }

    public static NativeUrlCodec getInstance() {
        return INSTANCE;
    }

    @Override
    public byte[] urlDecode(byte[] utf8EncodedUrl) {
        return UrlCodec.getInstance().decode(new String(utf8EncodedUrl)).getBytes();
    }

    @Override
    public byte[] urlEncode(byte[] utf8UnencodedUrl) {
        return UrlCodec.getInstance().encode(new String(utf8UnencodedUrl)).getBytes();
    }
}
