package fidwow;

import hidden.Placeholders;

/** Stand-in for the hidden string table: placeholders only (see hidden.Placeholders). */
public final class G_2 {
    private G_2() {
    }

    public static String a(int index) {
        return Placeholders.text('g', index);
    }

    public static void a(Class<?> type, int index) {
        Placeholders.fill('g', type, index);
    }
}
