/*
 * Records suppressed throwables in a SuppressedExceptionCache keyed by the original throwable.
 */
package apk.signature.verify;

import strings.StringTable;

final class ThrowableCollector extends ThrowableSuppressor {
    private final SuppressedExceptionCache cache = new SuppressedExceptionCache();

    ThrowableCollector() {
    }

    @Override
    public final void addSuppressed(Throwable original, Throwable throwable) {
        // Self-suppression throws IllegalArgumentException with the throwable as its cause, and
        // null throws NullPointerException. Anything else is appended to the original's list.
        if (throwable == original) {
            throw new IllegalArgumentException(StringTable.get(10402), throwable);
        } else if (throwable != null) {
            this.cache.getSuppressed(original).add(throwable);
        } else {
            throw new NullPointerException(StringTable.get(10401));
        }
    }
}
