/*
 * Abstract hook with one operation: attaching a suppressed throwable to an original one.
 */
package apk.signature.verify;

abstract class ThrowableSuppressor {
    ThrowableSuppressor() {
    }

    public abstract void addSuppressed(Throwable original, Throwable suppressed);
}
