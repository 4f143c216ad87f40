package strings;

import hidden.Placeholders;

/** Stand-in for the hidden string decoder: placeholders only (see hidden.Placeholders). */
public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decode(int index) {
        return Placeholders.text('d', index);
    }

    public static void initialize(Class<?> type, int index) {
        Placeholders.fill('d', type, index);
    }
}
