/*
 * Throws IllegalStateException with the class's canonical name when the reference is null;
 * String.valueOf turns a null canonical name into text instead of throwing.
 */
package app.ipc;

import strings.StringDecoder;

public final class Preconditions {
    public static void checkNotNull(Object reference, Class<?> clazz) {
        if (reference == null) {
            throw new IllegalStateException(String.valueOf(clazz.getCanonicalName()).concat(StringDecoder.decode(4870)));
        }
    }
}
