/*
 * Hashes a byte array with a MessageDigest and returns the digest as URL-safe Base64 without
 * padding or line breaks, or returns a fixed fallback string when the algorithm is unavailable.
 */
package app.ipc;

import android.util.Base64;

import strings.StringDecoder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtil {
    public static String hashBase64(byte[] data) {
        MessageDigest digest;

        try {
            digest = MessageDigest.getInstance(StringDecoder.decode(4784));
        } catch (NoSuchAlgorithmException e) {
            return StringDecoder.decode(4785);
        }

        digest.update(data);
        return Base64.encodeToString(digest.digest(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
