package strings;

import hidden.Placeholders;

/** Stand-in for the hidden string table: placeholders only (see hidden.Placeholders). */
public final class StringTable {
    private StringTable() {
    }

    public static String get(int index) {
        return Placeholders.text('t', index);
    }

    public static void init(Class<?> type, int index) {
        Placeholders.fill('t', type, index);
    }

    public static void initStatics(Class<?> type, int index) {
        Placeholders.fill('t', type, index);
    }

    public static void load(Class<?> type, int index) {
        Placeholders.fill('t', type, index);
    }
}
