/*
 * Binder interface that receives one result Bundle through onResult.
 */
package app.ipc;

import android.os.Bundle;
import android.os.IInterface;

public interface ResultListener extends IInterface {
    void onResult(Bundle result);
}
