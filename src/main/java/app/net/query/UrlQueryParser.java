package app.net.query;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Map;
import java.util.Scanner;

import strings.StringTable;

public class UrlQueryParser {
    public static void parseQuery(URI uri, Map<String, String> paramsMap) {

        // The raw query is split before decoding, so escaped characters in a key or value cannot
        // act as separators. A URI without a query leaves the map as it is.
        Scanner scanner = new Scanner(uri.getRawQuery() != null ? uri.getRawQuery() : "");
        scanner.useDelimiter(StringTable.get(383));

        try {
            while (scanner.hasNext()) {
                String[] tokens = scanner.next().split(StringTable.get(384));
                String value;

                // String.split drops trailing empty strings, so a token that ends in the separator
                // also maps to null.
                if (tokens.length == 1) {
                    value = null;
                } else if (tokens.length == 2) {
                    value = URLDecoder.decode(tokens[1], StringTable.get(385));
                } else {
                    throw new IllegalArgumentException(StringTable.get(386));
                }

                // For a repeated key, the last value wins.
                paramsMap.put(URLDecoder.decode(tokens[0], StringTable.get(385)), value);
            }
        } catch (UnsupportedEncodingException e) {
            // Pairs added before the failure stay in the map.
            Log.e(StringTable.get(387), StringTable.get(388));
        }
    }
}
