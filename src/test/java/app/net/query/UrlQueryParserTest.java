/*
 * Checks that UrlQueryParser.parseQuery adds no entries to the caller's map when the URI has no
 * query part.
 */
package app.net.query;

import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class UrlQueryParserTest {
    @Test
    public void uriWithoutQuery_leavesTheMapEmpty() {
        Map<String, String> params = new HashMap<>();
        UrlQueryParser.parseQuery(URI.create("https://example.com/path"), params);
        assertTrue(params.isEmpty());
    }
}
