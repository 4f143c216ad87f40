package app.prefs.secure;

/**
 * Checked message-only exception; readValue catches it and returns the default.
 */
public class DecryptException extends Exception {
    public DecryptException(String message) {
        super(message);
    }
}
