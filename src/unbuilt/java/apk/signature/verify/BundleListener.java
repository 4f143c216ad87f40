/*
 * Binder interface with two callbacks, each receiving a state Bundle.
 */
package apk.signature.verify;

import android.os.Bundle;
import android.os.IInterface;

public interface BundleListener extends IInterface {
    void onStarted(Bundle state);

    void onCompleted(Bundle state);
}
