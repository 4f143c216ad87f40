package app.ipc;

import android.os.Bundle;
import android.os.Parcel;

import strings.StringDecoder;

/**
 * Receives one-way results; only transaction code 2 is understood.
 */
public abstract class ResultCallbackStub extends BinderBase implements ResultCallback {
    public ResultCallbackStub() {
        super(StringDecoder.decode(6884));
    }

    protected final boolean dispatchTransaction(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2) {
        // Returning false for other codes lets Binder report an unknown transaction.
        if (paramInt1 != 2) {
            return false;
        }
        // Reads the Bundle, then closes the read, before the callback runs on the binder thread.
        Bundle bundle = (Bundle) ParcelUtils.readParcelable(paramParcel1, Bundle.CREATOR);
        ParcelUtils.finishRead(paramParcel1);
        onResult(bundle);
        return true;
    }
}
