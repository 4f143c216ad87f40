/*
 * Binder interface that delivers a single result Bundle through onResult.
 */
package app.ipc;

import android.os.Bundle;
import android.os.IInterface;

public interface ResultCallback extends IInterface {
    void onResult(Bundle result);
}
