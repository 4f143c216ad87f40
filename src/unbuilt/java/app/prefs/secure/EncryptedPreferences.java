package app.prefs.secure;

import android.content.SharedPreferences;
import android.util.Log;

import strings.StringTable;

/**
 * SharedPreferences wrapper. Keys are kept as-is in the underlying file, but
 * values are passed through a codec, keyed by the preference key, before they
 * are handed to the prefs subsystem.
 */
public class EncryptedPreferences {

    // === Prefs I/O ===

    private final SharedPreferences prefs;
    private final ValueCodec codec;
    private SharedPreferences.Editor pendingEditor;

    public EncryptedPreferences(SharedPreferences prefs, ValueCodec decoder) {
        this.prefs = prefs;
        this.codec = decoder;
        this.pendingEditor = null;
    }

    public void commitPending() {
        if (pendingEditor != null) {
            // Queued writes reach the file only here, and commit() blocks; dropping the editor
            // makes the next write open a new batch.
            pendingEditor.commit();
            pendingEditor = null;
        }
    }

    // === Value handling ===

    public String readValue(String key, String defaultValue) {
        String result = defaultValue;
        String storedValue = prefs.getString(key, null);
        if (storedValue != null) {
            try {
                result = codec.decode(storedValue, key);
            } catch (DecryptException e) {
                // A value that fails to decode is logged by key, and the caller gets defaultValue,
                // the same as for a missing key.
                final String LOG_PREFIX = StringTable.get(5046);
                Log.w(StringTable.get(5047), LOG_PREFIX + key);
            }
        }
        return result;
    }

    public void writeValue(String key, String value) {
        // One editor collects every write until commitPending, so several writes end up in one
        // commit.
        if (pendingEditor == null) {
            pendingEditor = prefs.edit();
        }
        String encodedValue = codec.encode(value, key);
        pendingEditor.putString(key, encodedValue);
    }
}
