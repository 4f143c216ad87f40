package decoder;

import hidden.Placeholders;

/** Stand-in for the hidden string decoder: placeholders only (see hidden.Placeholders). */
public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decode(int index) {
        return Placeholders.text('e', index);
    }
}
