/*
 * Receiving side of ResultListener under its own descriptor. Code 2 becomes an onResult call with
 * the read Bundle, and other codes return false.
 */
package app.ipc;

import android.os.Bundle;
import android.os.Parcel;

import strings.StringDecoder;

public abstract class ResultListenerStub extends BinderBase implements ResultListener {
    public ResultListenerStub() {
        super(StringDecoder.decode(4607));
    }

    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code != 2) {
            return false;
        }
        Bundle bundle = (Bundle) ParcelUtils.readParcelable(data, Bundle.CREATOR);
        ParcelUtils.finishRead(data);
        onResult(bundle);
        return true;
    }
}
