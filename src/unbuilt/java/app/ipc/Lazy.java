/*
 * Memoizing Provider. The first get calls the wrapped provider while holding the instance lock and
 * caches the result; later gets return the cached value from a volatile read without locking. If
 * the provider throws, nothing is cached and the next get tries again.
 */
package app.ipc;

import strings.StringDecoder;

public final class Lazy implements Provider {
    private volatile Provider provider;

    private volatile Object value;

    /**
     * Private sentinel that marks "not yet computed", which lets null be cached and returned as a
     * real value.
     */
    private static final Object UNINITIALIZED = new Object();

    private Lazy(Provider provider) {
        value = UNINITIALIZED;
        this.provider = provider;
    }

    public static Provider wrap(Provider provider) {
        return provider instanceof Lazy ? provider : new Lazy(provider);
    }

    // Double-checked initialization; the wrapped provider is released once a value is cached.
    public final Object get() {
        Object result = this.value;
        if (result != UNINITIALIZED) {
            return result;
        } else {
            synchronized (this) {
                result = this.value;
                if (result == UNINITIALIZED) {
                    result = this.provider.get();
                    Object current = this.value;
                    // Because the lock is reentrant, provider.get can call back into this get on
                    // the same thread and store a value first. If that stored value differs, the
                    // conflict is thrown rather than overwritten.
                    if (current != UNINITIALIZED && current != result) {
                        throw new IllegalStateException(StringDecoder.decode(4832) + current + StringDecoder.decode(4833) + result + StringDecoder.decode(4834));
                    } else {
                        this.value = result;
                        this.provider = null;
                    }
                }
            }

            return result;
        }
    }
}
