/*
 * Service-side base for RemoteBridge. asInterface returns null for a null binder, the in-process
 * object when one is attached under the descriptor, and a RemoteBridgeProxy otherwise.
 */
package app.ipc;

import android.os.IBinder;
import android.os.IInterface;

import strings.StringDecoder;

public abstract class RemoteBridgeStub extends BinderBase implements RemoteBridge {
    public static RemoteBridge asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface iInterface = binder.queryLocalInterface(StringDecoder.decode(4583));
        return iInterface instanceof RemoteBridge ? (RemoteBridge) iInterface : new RemoteBridgeProxy(binder);
    }

    protected RemoteBridgeStub() {
        super(StringDecoder.decode(4583));
    }
}
