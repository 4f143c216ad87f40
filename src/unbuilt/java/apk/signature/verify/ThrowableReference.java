/*
 * Weak map key that compares throwables by identity.
 */
package apk.signature.verify;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

final class ThrowableReference extends WeakReference<Throwable> {
    private final int identityHash;

    public ThrowableReference(Throwable throwable, ReferenceQueue<Throwable> queue) {
        super(throwable, queue);
        // The identity hash is captured up front so hashCode stays the same after the referent is
        // cleared. This lets a queued reference still find and remove its map entry.
        this.identityHash = System.identityHashCode(throwable);
    }

    @Override
    public final boolean equals(Object o) {
        if (o == null || o.getClass() != ThrowableReference.class) {
            return false;
        }
        if (this == o) {
            return true;
        }
        ThrowableReference that = (ThrowableReference) o;
        return this.identityHash == that.identityHash && get() == that.get();
    }

    @Override
    public final int hashCode() {
        return this.identityHash;
    }
}
