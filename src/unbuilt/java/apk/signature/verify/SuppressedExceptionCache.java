/*
 * Maps throwables, by identity and without keeping them alive, to lists of suppressed throwables.
 * Each getSuppressed call first drops entries whose throwable has been collected, then returns the
 * existing list or inserts a new one.
 */
package apk.signature.verify;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

final class SuppressedExceptionCache {
    private final ConcurrentHashMap<ThrowableReference, List<Throwable>> suppressedMap = new ConcurrentHashMap<>(16, 0.75f, 10);
    private final ReferenceQueue<Throwable> referenceQueue = new ReferenceQueue<>();

    SuppressedExceptionCache() {
    }

    public final List<Throwable> getSuppressed(Throwable throwable) {
        while (true) {
            Reference<? extends Throwable> poll = this.referenceQueue.poll();
            if (poll == null) {
                break;
            }
            this.suppressedMap.remove(poll);
        }
        // The lookup key has no queue, so it is never enqueued; only the stored key is registered.
        // putIfAbsent returns another thread's list if that thread inserted first.
        ThrowableReference current = new ThrowableReference(throwable, null);
        List<Throwable> list = this.suppressedMap.get(current);
        if (list != null) {
            return list;
        }
        list = new Vector<>(2);
        List<Throwable> existing = this.suppressedMap.putIfAbsent(new ThrowableReference(throwable, this.referenceQueue), list);
        return existing == null ? list : existing;
    }
}
