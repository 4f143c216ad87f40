/*
 * Receiving side of ProgressCallback. It reads each incoming transaction's Bundle and calls the
 * matching abstract method.
 */
package app.ipc;

import android.os.Bundle;
import android.os.Parcel;

import strings.StringDecoder;

public abstract class ProgressCallbackStub extends BinderBase implements ProgressCallback {
    public ProgressCallbackStub() {
        super(StringDecoder.decode(4486));
    }

    /**
     * Code 2 maps to onStarted, 3 to onProgress, 4 to onError and 5 to onFinished; the sender must
     * use the same numbers. Every branch reads the Bundle and calls finishRead before the
     * callback. Any other code returns false, telling Binder the call was not handled.
     */
    protected final boolean dispatchTransaction(
            int code, Parcel data, Parcel reply, int flags) {
        Bundle bundle;
        if (code == 2) {
            bundle = (Bundle) ParcelUtils.readParcelable(data, Bundle.CREATOR);
            ParcelUtils.finishRead(data);
            onStarted(bundle);
        } else if (code == 3) {
            bundle = (Bundle) ParcelUtils.readParcelable(data, Bundle.CREATOR);
            ParcelUtils.finishRead(data);
            onProgress(bundle);
        } else if (code == 4) {
            bundle = (Bundle) ParcelUtils.readParcelable(data, Bundle.CREATOR);
            ParcelUtils.finishRead(data);
            onError(bundle);
        } else if (code == 5) {
            bundle = (Bundle) ParcelUtils.readParcelable(data, Bundle.CREATOR);
            ParcelUtils.finishRead(data);
            onFinished(bundle);
        } else {
            return false;
        }
        return true;
    }
}
