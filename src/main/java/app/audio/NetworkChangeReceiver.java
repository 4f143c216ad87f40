/*
 * Runs the same cancel, reset and update sequence on the AudioRouteManager as the device listener,
 * for any broadcast it receives, without reading the intent.
 */
package app.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NetworkChangeReceiver extends BroadcastReceiver {
    private final AudioRouteManager manager;

    public NetworkChangeReceiver(AudioRouteManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.manager.cancelPendingRouteCheck();
        this.manager.resetRetryCount();
        this.manager.updateAudioRoutes();
    }
}
