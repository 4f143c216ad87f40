/*
 * Watches for audio route disruption while a session runs and asks the SDK to recover. start and
 * stop post to the main looper, where a single-thread scheduler is created or shut down, so the
 * two take effect in the order they were posted. The scheduled RecordingConflictCheck compares the
 * live audio mode, speakerphone or communication device and SCO state against an AudioSnapshot
 * that AudioRouteManager fills through setSnapshotMode and setSnapshotSpeakerphone. Below API 31
 * the optional BluetoothScoManager supplies the SCO state. recoveryAttempts is shared across runs
 * and caps recovery at three until a check finds the recording condition unmet.
 */
package app.audioroute;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.lanrodex.sdk.jni.VxaRenderRoute;
import com.lanrodex.sdk.jni.androidsdk;

import fidwow.StringTable;

import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AudioInterruptionGuard
{
    private AudioManager audioManager = null;
    /**
     * Expected state written by AudioRouteManager; it starts at mode 0 (MODE_NORMAL) with
     * speakerphone off, so a guard that has not been told otherwise treats any other live mode as
     * a change.
     */
    private AudioSnapshot state = new AudioSnapshot();
    /**
     * Non-null only while the periodic check is scheduled; startRecoveryCheck uses it to avoid
     * scheduling a second check.
     */
    private ScheduledExecutorService recoveryExecutor = null;
    /**
     * Optional; when null, SCO counts as inactive below API 31, so an SDK render route of
     * BluetoothSCO always counts as a route change there.
     */
    private BluetoothScoManager scoController = null;
    /**
     * Counts recoveries since the last reset; it is only read and written inside the scheduled
     * run.
     */
    private int recoveryAttempts = 0;
    
    public static class AudioSnapshot
    {
        public int mode = 0;
        public boolean isSpeakerphone = false;
    }
    
    AudioInterruptionGuard(AudioManager mgr)
    {
        this.audioManager = mgr;
    }
    
    void setScoController(BluetoothScoManager scoController) { this.scoController = scoController; }
    
    /**
     * Inner class, so each run reads the guard's audioManager, snapshot and counter directly.
     */
    public class RecordingConflictCheck implements Runnable
    {
        /********************************************************************************************************************
         * Resets the audio mode and asks the SDK to recover when the route state no longer matches the snapshot,
         * at most 3 times.
         ********************************************************************************************************************/
        public void run()
        {
            // A value of 1 lets recovery proceed. With conflicts avoidance enabled it is 1 only
            // when exactly one recording configuration is active and the SDK is recording; for
            // example, two active configurations give 0. With avoidance disabled it is always 1.
            int recordingConflict =(androidsdk.vxa_get_mobile_recording_conflicts_avoidance_enabled())
                                   ?((audioManager.getActiveRecordingConfigurations().size() == 1)&&androidsdk.vxa_is_recording_audio())?1:0
                                   :1;
                                           
            // A 0 result resets the cap, so after three recoveries a later run with the condition
            // unmet allows three more; with avoidance disabled the counter never resets within
            // this guard.
            if(recordingConflict == 0 ) { recoveryAttempts = 0; }
            
            // All four conditions must hold: an in-call, ringtone or screening mode is never
            // overridden, and nothing happens while the live state still matches the snapshot.
            if(  ( (recordingConflict==1)) &&
                 (!isInCallMode()) &&
                 (hasRouteStateChanged()) &&
                 (recoveryAttempts < 3) )
            {
                Log.i(StringTable.get( 334), StringTable.get( 335));
                // The mode is reset to normal before the SDK is asked to recover. Example:
                // snapshot mode IN_COMMUNICATION, live mode NORMAL, no call: the route counts as
                // changed, recovery runs and recoveryAttempts goes from 0 to 1; after three such
                // runs without a reset, further runs do nothing.
                audioManager.setMode(AudioManager.MODE_NORMAL);
                androidsdk.vxa_recover_from_audio_interruption();
                recoveryAttempts++;
            }
        }
    }
    
    /********************************************************************************************************************
     * True if the audio mode or speakerphone state differs from the snapshot, or the SDK renders to Bluetooth SCO
     * while SCO is not active.
     ********************************************************************************************************************/
    private boolean hasRouteStateChanged()
    {
        final VxaRenderRoute renderRoute = androidsdk.vxa_get_current_render_route();
        final int audioMode = audioManager.getMode();
        // Below API 31 the legacy speakerphone flag is read; on API 31 and above the communication
        // device type is used instead, and no selected device (null) is neither.
        final AudioDeviceInfo commDevice = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ) ? audioManager.getCommunicationDevice() : null;
        final boolean isSpeakerphoneOn = ((Build.VERSION.SDK_INT < Build.VERSION_CODES.S )&&audioManager.isSpeakerphoneOn()) ||
                ((commDevice != null)&&(commDevice.getType() == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER)) ;
        final boolean isScoOnAndHeadsetConnected = ( ((Build.VERSION.SDK_INT < Build.VERSION_CODES.S )&&((scoController != null) && scoController.isScoOnAndHeadsetConnected())))||
                ( ((commDevice != null)&&(commDevice.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO)) );
        // Example: with snapshot speakerphone false on API 31 and above, a communication device of
        // the built-in speaker gives true; so does an SDK route of BluetoothSCO while the
        // communication device is not SCO, even when mode and speakerphone match.
        final boolean hasRouteStateChanged         = ((state.mode != audioMode) || (state.isSpeakerphone != isSpeakerphoneOn) || ((renderRoute==VxaRenderRoute.BluetoothSCO) &&  !isScoOnAndHeadsetConnected));
        
        return hasRouteStateChanged;
    }
    
    /********************************************************************************************************************
     * True while the audio mode is in call, ringtone or call screening.
     ********************************************************************************************************************/
    private boolean isInCallMode()
    {
        final int audioMode = audioManager.getMode();
        return (audioMode == AudioManager.MODE_IN_CALL || audioMode == AudioManager.MODE_RINGTONE || audioMode == AudioManager.MODE_CALL_SCREENING);
    }
    
    /********************************************************************************************************************
     * @param context The calling context.
     ********************************************************************************************************************/
    private void startRecoveryCheck(Context context)
    {
        // A null context or a missing AudioManager logs and leaves recoveryExecutor null, so a
        // later start can still schedule the check.
        if (context == null)
        {
            Log.e(StringTable.get( 361), StringTable.get( 362));
            return;
        }
        if (audioManager == null)
        {
            Log.e(StringTable.get( 361), StringTable.get( 363));
            return;
        }
        // Repeated starts do nothing while a check is scheduled.
        if(recoveryExecutor != null) { return; }
        
        recoveryExecutor = Executors.newSingleThreadScheduledExecutor();
        try {
            Runnable myRunnable = new RecordingConflictCheck();
            // Run recording conflict check after a 2 second delay, then 2 seconds after each run completes.
            recoveryExecutor.scheduleWithFixedDelay(myRunnable, 2L, 2L, TimeUnit.SECONDS);
        }
        catch (RejectedExecutionException e)
        {
            // Cleared so that a later start can try to create the scheduler again.
            recoveryExecutor = null;
            Log.e(StringTable.get( 361), StringTable.get( 364), e);
        }
    }
    
    private void stopRecoveryCheck()
    {
        if(recoveryExecutor == null) { return; }
        // shutdownNow cancels future runs and interrupts a running check; nulling the field lets
        // the next start create a new scheduler.
        recoveryExecutor.shutdownNow();
        recoveryExecutor = null;
    }
    
    /********************************************************************************************************************
     * Starts the recovery check on the main thread.
     ********************************************************************************************************************/
    public void start(final Context context)
    {
        // Returns before any scheduling happens. The context must be non-null here, because its
        // main looper is read before startRecoveryCheck's own null check runs.
        new Handler(context.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                startRecoveryCheck(context);
            }
        });
    }
    
    /**
     * Each scheduled check compares the live mode against this value, so a change takes effect on
     * the next run.
     */
    public void setSnapshotMode(int mode)
    {
        state.mode = mode;
    }
    
    public void setSnapshotSpeakerphone(boolean speakerphone)
    {
        state.isSpeakerphone = speakerphone;
    }
    
    /********************************************************************************************************************
     * Stops the recovery check on the main thread.
     * @param context The calling context.
     ********************************************************************************************************************/
    public void stop(final Context context)
    {
        new Handler(context.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                stopRecoveryCheck();
            }
        });
    }
}
