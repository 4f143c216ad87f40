package hidden;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Stand-in helper shared by the hidden-string stand-ins (strings, fidwow, decoder). The real
 * tables hold encoded data that is not part of the source; here a lookup gives a short placeholder
 * made of a letter for the table and the index, and a loader fills a class's static fields that
 * are still at their default.
 */
public final class Placeholders {
    private Placeholders() {
    }

    public static String text(char table, int index) {
        return table + Integer.toString(index);
    }

    /** Non-final static String fields get a placeholder, int fields a distinct small positive number. */
    public static void fill(char table, Class<?> type, int index) {
        int ordinal = 0;
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
                continue;
            }
            ordinal++;
            try {
                field.setAccessible(true);
                if (field.getType() == String.class && field.get(null) == null) {
                    field.set(null, text(table, index) + "_" + ordinal);
                } else if (field.getType() == int.class && field.getInt(null) == 0) {
                    field.setInt(null, ordinal);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
