package app.ipc;

import android.os.Bundle;
import android.os.Parcel;

import strings.StringDecoder;

/**
 * Maps codes 2 to 5 to the four progress callbacks, each with one Bundle.
 */
public abstract class ProgressCallbackStub extends BinderBase implements ProgressCallback {
    public ProgressCallbackStub() {
        super(StringDecoder.decode(4486));
    }

    protected final boolean dispatchTransaction(
            int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2) {
        Bundle bundle;
        // Code numbering is not declaration order: 3 is progress, 4 error, 5 finished.
        if (paramInt1 == 2) {
            bundle = (Bundle) ParcelUtils.readParcelable(paramParcel1, Bundle.CREATOR);
            // Each read is closed before its callback runs on the binder thread.
            ParcelUtils.finishRead(paramParcel1);
            onStarted(bundle);
        } else if (paramInt1 == 3) {
            bundle = (Bundle) ParcelUtils.readParcelable(paramParcel1, Bundle.CREATOR);
            ParcelUtils.finishRead(paramParcel1);
            onProgress(bundle);
        } else if (paramInt1 == 4) {
            bundle = (Bundle) ParcelUtils.readParcelable(paramParcel1, Bundle.CREATOR);
            ParcelUtils.finishRead(paramParcel1);
            onError(bundle);
        } else if (paramInt1 == 5) {
            bundle = (Bundle) ParcelUtils.readParcelable(paramParcel1, Bundle.CREATOR);
            ParcelUtils.finishRead(paramParcel1);
            onFinished(bundle);
        } else {
            // Unknown codes return false so Binder reports them unhandled.
            return false;
        }
        return true;
    }
}
