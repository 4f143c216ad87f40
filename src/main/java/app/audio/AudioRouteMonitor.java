/*
 * Watches for the live audio state drifting from what the app recorded, and asks the androidsdk
 * bindings to recover when it does. Callers store the expected mode and speakerphone flag.
 * scheduleStart and scheduleStop create or shut down a single-thread executor on the main looper.
 * Each run of RouteCheckTask compares that snapshot and the SDK's render route with AudioManager.
 * On a mismatch it resets the mode to normal and triggers recovery, and on N and later
 * recoveryCount caps how often that happens.
 */
package app.audio;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.lanrodex.sdk.jni.VxaRenderRoute;
import com.lanrodex.sdk.jni.androidsdk;

import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import strings.StringTable;

public class AudioRouteMonitor {
    /**
     * Runs every two seconds on the executor thread. Example on N and later: with recoveryCount at
     * 2, a mismatch triggers a third recovery, and later mismatches are ignored until a failed
     * conflict gate resets the count. Below N there is no cap.
     */
    public class RouteCheckTask implements Runnable {
        public void run() {
            boolean shouldMonitorRecordingConflicts = true;

            // With recording-conflict avoidance on, only recover while exactly one recording is active and it is ours.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && androidsdk.vxa_get_mobile_recording_conflicts_avoidance_enabled()) {
                if (audioManager.getActiveRecordingConfigurations().size() != 1 || !androidsdk.vxa_is_recording_audio()) {
                    shouldMonitorRecordingConflicts = false;
                }
                if (shouldMonitorRecordingConflicts == false) {
                    // Resetting lets up to three recoveries run again once the gate passes.
                    recoveryCount = 0;
                }
            }

            if (shouldMonitorRecordingConflicts && !isInCallMode()) {
                // Check the state of the audio system to see if our state still matches
                if (hasAudioStateChanged() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || recoveryCount < 3)) {
                    Log.i(StringTable.get(5996), StringTable.get(5997));
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    androidsdk.vxa_recover_from_audio_interruption();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        recoveryCount++;
                    }
                }
            }
        }
    }

    private AudioManager audioManager = null;
    private AudioStateSnapshot state = new AudioStateSnapshot();
    private ScheduledExecutorService executor = null;
    private BluetoothScoController scoController = null;
    /**
     * Recoveries since the last reset. It is only raised and checked on N and later, and only
     * reset when conflict avoidance is enabled and its gate fails.
     */
    private int recoveryCount = 0;

    AudioRouteMonitor(AudioManager audioManager) {
        this.audioManager = audioManager;
    }

    /**
     * A Bluetooth mismatch counts only when the SDK renders to SCO while SCO is off, not the other
     * way round. Before S, SCO reads as off when no controller was set.
     */
    private boolean hasAudioStateChanged() {
        VxaRenderRoute route = androidsdk.vxa_get_current_render_route();
        int mode = audioManager.getMode();
        // From S on, no selected communication device (null) counts as neither speaker nor SCO.
        AudioDeviceInfo commDevice = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? audioManager.getCommunicationDevice() : null;
        boolean speakerphoneOn = (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && audioManager.isSpeakerphoneOn())
            || (commDevice != null && commDevice.getType() == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER);
        boolean bluetoothOn = (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && scoController != null && scoController.isScoOn())
            || (commDevice != null && commDevice.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO);

        return state.mode != mode
            || state.speakerphoneOn != speakerphoneOn
            || (route == VxaRenderRoute.BluetoothSCO && !bluetoothOn);
    }

    /**
     * MODE_IN_COMMUNICATION is not listed, so among modes only ringing, call screening and in-call
     * block recovery.
     */
    private boolean isInCallMode() {
        int mode = audioManager.getMode();
        return mode == AudioManager.MODE_CALL_SCREENING || mode == AudioManager.MODE_RINGTONE || mode == AudioManager.MODE_IN_CALL;
    }

    /**
     * Reached only through scheduleStart, so the executor field is only touched on the main
     * thread. With a fixed delay, each check starts two seconds after the previous one ends, so
     * checks never overlap. A rejected schedule clears the field so a later start can retry.
     */
    private void startScheduledChecks(final Context context) {
        final String TAG = StringTable.get(10075);
        if (context == null) {
            Log.e(TAG, StringTable.get(10076));
            return;
        }
        if (audioManager == null) {
            Log.e(TAG, StringTable.get(10077));
            return;
        }

        if (executor != null) return;
        executor = Executors.newSingleThreadScheduledExecutor();

        try {
            RouteCheckTask task = new RouteCheckTask();
            executor.scheduleWithFixedDelay(task, 2, 2, TimeUnit.SECONDS);
        } catch (RejectedExecutionException err) {
            executor = null;
            Log.e(TAG, StringTable.get(10078), err);
        }
    }

    /**
     * shutdownNow interrupts a running check, and clearing the field lets a later start build a
     * new executor.
     */
    private void stopScheduledChecks() {
        if (executor == null) {
            return;
        }

        executor.shutdownNow();
        executor = null;
    }

    public void setMode(int mode) {
        state.mode = mode;
    }

    public void setSpeakerphoneOn(boolean isOn) {
        state.speakerphoneOn = isOn;
    }

    void setScoController(BluetoothScoController controller) {
        scoController = controller;
    }

    /**
     * Start and stop are posted to the same main looper, so they take effect in call order.
     */
    public void scheduleStart(final Context context) {
        new Handler(context.getMainLooper()).post(new Runnable() {
            public void run() {
                AudioRouteMonitor.this.startScheduledChecks(context);
            }
        });
    }

    public void scheduleStop(final Context context) {
        new Handler(context.getMainLooper()).post(new Runnable() {
            public void run() {
                AudioRouteMonitor.this.stopScheduledChecks();
            }
        });
    }

    /**
     * Defaults are mode 0, which is AudioManager.MODE_NORMAL, and speakerphone off.
     */
    public static class AudioStateSnapshot {
        public int mode = 0;
        public boolean speakerphoneOn = false;
    }
}
