package app.audio;

import android.content.Context;
import android.os.Build;

import com.lanrodex.sdk.jni.IAndroidAudioBridge;
import com.lanrodex.sdk.jni.VxaAudioProcessingMode;
import com.lanrodex.sdk.jni.VxaRenderRoute;

/**
 * Entry points for the native audio layer. Every override forwards to the AudioRouteManager
 * singleton.
 */
public class AudioBridge extends IAndroidAudioBridge {

    /**
     * The instance is created on the first getInstance call, and class initialization makes that
     * thread-safe.
     */
    private static final class InstanceHolder {
        private static final AudioBridge INSTANCE = new AudioBridge();
    }

    public static AudioBridge getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Must run before any other call, because the manager gets its context and AudioManager only
     * here.
     */
    void initialize(Context context) {
        AudioRouteManager manager = AudioRouteManager.getInstance();
        manager.initialize(context);
    }

    @Override
    public void clearCommunicationDevice() {
        AudioRouteManager manager = AudioRouteManager.getInstance();
        manager.clearCommDevice();
    }

    @Override
    public boolean connectBluetoothSco() {
        // Below API 31 this starts SCO and reports whether it started. On 31+ it always returns
        // false.
        AudioRouteManager manager = AudioRouteManager.getInstance();
        return manager.isScoStarted();
    }

    @Override
    public void disconnectBluetoothSco() {
        AudioRouteManager manager = AudioRouteManager.getInstance();
        manager.stopSco();
    }

    @Override
    public int getAndroidAPIVersion() {
        return Build.VERSION.SDK_INT;
    }

    @Override
    public VxaRenderRoute getCommunicationDevice() {
        AudioRouteManager manager = AudioRouteManager.getInstance();
        return manager.getCommunicationRoute();
    }

    @Override
    public void registerAudioInterruptionListener() {
        AudioRouteManager manager = AudioRouteManager.getInstance();
        // This also marks the interruption state as active.
        manager.startAudioInterruption();
    }

    @Override
    public void registerAudioRouteChangeListeners() {
        AudioRouteManager manager = AudioRouteManager.getInstance();
        manager.registerRouteChangeListeners();
    }

    @Override
    public void setAudioProcessingMode(VxaAudioProcessingMode mode) {
        AudioRouteManager manager = AudioRouteManager.getInstance();
        manager.setAudioMode(mode);
    }

    @Override
    public boolean setCommunicationDevice(VxaRenderRoute device) {
        AudioRouteManager manager = AudioRouteManager.getInstance();
        return manager.setCommunicationRoute(device);
    }

    @Override
    public void setSpeakerphoneEnabled(boolean on) {
        AudioRouteManager manager = AudioRouteManager.getInstance();
        manager.setSpeakerphone(on);
    }

    @Override
    public void unregisterAudioInterruptionListener() {
        AudioRouteManager manager = AudioRouteManager.getInstance();
        // This clears the interruption flag even when no route monitor is running.
        manager.releaseEngine();
    }

    @Override
    public void unregisterAudioRouteChangeListeners() {
        AudioRouteManager manager = AudioRouteManager.getInstance();
        manager.unregisterListeners();
    }
}
