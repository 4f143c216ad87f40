/*
 * Implements the native SDK's audio bridge callbacks as a lazily created singleton. Each callback
 * forwards to the AudioRouteManager singleton, except the API level, which comes straight from
 * Build. The route manager holds all routing state. Its AudioManager is set only by initialize, so
 * initialize must run before any route call.
 */
package app.audio;

import android.content.Context;
import android.os.Build;

import com.lanrodex.sdk.jni.IAndroidAudioBridge;
import com.lanrodex.sdk.jni.VxaAudioProcessingMode;
import com.lanrodex.sdk.jni.VxaRenderRoute;

public class AudioBridge extends IAndroidAudioBridge {

    /**
     * The holder class is loaded on the first getInstance call, so the JVM creates INSTANCE once,
     * lazily and thread-safely.
     */
    private static final class InstanceHolder {
        private static final AudioBridge INSTANCE = new AudioBridge();
    }

    public static AudioBridge getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Stores the context, gets the AudioManager, creates the SCO controller if permission is held,
     * and sends the downmix setting to the native layer.
     */
    void initialize(Context context) {
        AudioRouteManager.getInstance().initialize(context);
    }

    @Override
    public void clearCommunicationDevice() {
        AudioRouteManager.getInstance().clearCommDevice();
    }

    /**
     * Returns false on API 31+ or when no SCO controller exists because permission was missing.
     */
    @Override
    public boolean connectBluetoothSco() {
        return AudioRouteManager.getInstance().startSco();
    }

    @Override
    public void disconnectBluetoothSco() {
        AudioRouteManager.getInstance().stopSco();
    }

    @Override
    public int getAndroidAPIVersion() {
        return Build.VERSION.SDK_INT;
    }

    @Override
    public VxaRenderRoute getCommunicationDevice() {
        return AudioRouteManager.getInstance().getCommunicationRoute();
    }

    @Override
    public void registerAudioInterruptionListener() {
        AudioRouteManager.getInstance().startAudioInterruption();
    }

    @Override
    public void registerAudioRouteChangeListeners() {
        AudioRouteManager.getInstance().registerRouteChangeListeners();
    }

    @Override
    public void setAudioProcessingMode(VxaAudioProcessingMode mode) {
        AudioRouteManager.getInstance().setAudioMode(mode);
    }

    /**
     * Returns false for Unknown or when no available communication device has the matching type.
     */
    @Override
    public boolean setCommunicationDevice(VxaRenderRoute device) {
        return AudioRouteManager.getInstance().setCommunicationRoute(device);
    }

    /**
     * On API 31+ the state given to the route monitor follows the current communication device,
     * not on.
     */
    @Override
    public void setSpeakerphoneEnabled(boolean on) {
        AudioRouteManager.getInstance().setSpeakerphone(on);
    }

    @Override
    public void unregisterAudioInterruptionListener() {
        AudioRouteManager.getInstance().stopAudioInterruption();
    }

    @Override
    public void unregisterAudioRouteChangeListeners() {
        AudioRouteManager.getInstance().unregisterListeners();
    }
}
