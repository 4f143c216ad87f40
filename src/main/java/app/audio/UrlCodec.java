/*
 * Percent-encodes and decodes strings with the JDK URL coders, using a charset named in the string
 * table. encode then applies four more replacements to the encoder's output, and both methods
 * return null when the charset is unsupported.
 */
package app.audio;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import strings.StringTable;

final class UrlCodec {
    private UrlCodec() {
    }

    public static UrlCodec getInstance() {
        return UrlCodec.InstanceHolder.INSTANCE;
    }

    public String decode(String string) {
        try {
            return URLDecoder.decode(string, StringTable.get(7772));
        } catch (UnsupportedEncodingException exception) {
            Logger.logException(exception);
            return null;
        }
    }

    public String encode(String string) {
        try {
            // Each replaceAll treats its first argument as a regular expression and runs on the
            // previous result, so a later pattern also sees text inserted by an earlier one.
            return URLEncoder.encode(string, StringTable.get(7773))
                    .replaceAll(StringTable.get(7774), StringTable.get(7775))
                    .replaceAll(StringTable.get(7776), StringTable.get(7777))
                    .replaceAll(StringTable.get(7778), StringTable.get(7779))
                    .replaceAll(StringTable.get(7780), StringTable.get(7781));
        } catch (UnsupportedEncodingException exception) {
            Logger.logException(exception);
            return null;
        }
    }

    private static class InstanceHolder {
        private static final UrlCodec INSTANCE = new UrlCodec();
    }
}
