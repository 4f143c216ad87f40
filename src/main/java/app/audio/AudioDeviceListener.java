/*
 * Forwards audio device hot-plug events to an AudioRouteManager. Each add or remove callback
 * cancels any pending route check, resets the retry count and then updates the routes, in that
 * order.
 */
package app.audio;

import android.annotation.TargetApi;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.os.Build;

/**
 * AudioDeviceCallback exists only from API 23, which is why the class carries this target
 * annotation.
 */
@TargetApi(Build.VERSION_CODES.M)
class AudioDeviceListener
extends AudioDeviceCallback {
    private final AudioRouteManager manager;

    AudioDeviceListener(AudioRouteManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
        this.manager.cancelPendingRouteCheck();
        this.manager.resetRetryCount();
        this.manager.updateAudioRoutes();
    }

    @Override
    public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
        this.manager.cancelPendingRouteCheck();
        this.manager.resetRetryCount();
        this.manager.updateAudioRoutes();
    }
}
