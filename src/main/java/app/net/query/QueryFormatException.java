package app.net.query;

/**
 * Checked exception that only carries a detail message.
 */
public class QueryFormatException extends Exception {
    public QueryFormatException(String message) {
        super(message);
    }
}
