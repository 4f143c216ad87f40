/*
 * Small stream helpers for the loader and the network code: buffered copying with and without a
 * size cap, quiet closing, and string and hex checks.
 */
package app.audio;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class StreamUtils {
    static void copyStream(InputStream in, OutputStream out) throws IOException {
        int bytesRead;
        byte[] bytes = new byte[4096];
        while ((bytesRead = in.read(bytes)) > 0) {
            out.write(bytes, 0, bytesRead);
        }
        out.flush();
    }

    /**
     * Copies in 4096-byte chunks and returns false once more than size bytes have been read, after
     * writing only the part that fits. For example, with size 5000 it writes 4096 and then 904
     * bytes, returns false and skips the final flush.
     */
    static boolean copyStreamLimited(InputStream in, OutputStream out, int size) throws IOException {
        byte[] bytes = new byte[0x1000];
        int totalSize = 0;
        int length = 0;
        while ((length = in.read(bytes)) > 0) {
            out.write(bytes, 0, Math.min(length, size - totalSize));
            totalSize += length;
            if (totalSize <= size) continue;
            return false;
        }
        out.flush();
        return true;
    }

    // closes the first non-null stream only
    static void closeQuietly(Closeable ... streams) {
        for (Closeable stream : streams) {
            if (stream == null) continue;
            try {
                stream.close();
            }
            catch (IOException e) {
                Logger.logException(e);
            }
            break;
        }
    }

    static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Accepts only even-length input made of ASCII 0-9, a-f and A-F; an empty array passes.
     */
    static boolean isHex(byte[] digitsAndLetters) {
        if (digitsAndLetters.length % 2 != 0) {
            return false;
        }
        for (byte b : digitsAndLetters) {
            if (48 > b || b > 57) {
                if (97 > b || b > 102) {
                    if (65 > b || b > 70) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

}
