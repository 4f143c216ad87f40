/*
 * Service-side base for Bridge. asInterface returns null for a null binder, the local object when
 * one is attached in this process, and a BridgeProxy otherwise.
 */
package app.ipc;

import android.os.IBinder;
import android.os.IInterface;

import strings.StringDecoder;

public abstract class BridgeStub extends BinderBase implements Bridge {
    public static Bridge asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface iInterface = binder.queryLocalInterface(StringDecoder.decode(8157));
        return iInterface instanceof Bridge ? (Bridge) iInterface : new BridgeProxy(binder);
    }

    protected BridgeStub() {
        super(StringDecoder.decode(8157));
    }
}
