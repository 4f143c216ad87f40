/*
 * Binder interface for progress events; each of its four calls carries a Bundle describing the
 * current state.
 */
package app.ipc;

import android.os.Bundle;
import android.os.IInterface;

public interface ProgressCallback extends IInterface {
    void onStarted(Bundle state);

    @Deprecated
    void onFinished(Bundle state);

    void onProgress(Bundle state);

    @Deprecated
    void onError(Bundle state);
}
