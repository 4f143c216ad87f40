package fidwow;

import hidden.Placeholders;

/** Stand-in for the hidden string table: placeholders only (see hidden.Placeholders). */
public final class StringTable {
    private StringTable() {
    }

    public static String a(int index) {
        return Placeholders.text('f', index);
    }

    public static String get(int index) {
        return Placeholders.text('f', index);
    }

    public static String lookup(int index) {
        return Placeholders.text('f', index);
    }

    public static void initStatics(Class<?> type, int index) {
        Placeholders.fill('f', type, index);
    }
}
