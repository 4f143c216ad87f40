/*
 * Converts an IBinder into a SplitInstallService. null stays null, a same-process object
 * registered under descriptor 8321 that implements the interface is returned directly, and any
 * other binder is wrapped in SplitInstallServiceProxy.
 */
package apk.signature.verify;

import android.os.IBinder;
import android.os.IInterface;

import strings.StringTable;

public abstract class SplitInstallServiceStub extends BinderStubBase implements SplitInstallService {

    public static SplitInstallService asInterface(IBinder iBinder) {
        if (iBinder == null) return null;
        IInterface iInterface = iBinder.queryLocalInterface(StringTable.get(8321));
        if (iInterface instanceof SplitInstallService) {
            return (SplitInstallService) iInterface;
        }
        return new SplitInstallServiceProxy(iBinder);
    }

    protected SplitInstallServiceStub() {
        super(null);
    }
}
