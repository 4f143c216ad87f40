/*
 * Keeps the SDK's list of output routes in step with the devices Android reports, and drives the
 * choice of communication device. publishAudioRoutes is the hub: the refresh thread started by
 * registerCallbacks, the permission poll timer and retryRouteChange all lead to it, so it is
 * synchronized. setCommunicationRoute records the requested device type in lastDeviceType. The
 * communication device listener and a delayed check compare later device changes against that type
 * through retryRouteChange, whose failureCount limits republishing before it gives up by clearing
 * the device. The class also feeds the mode and speakerphone snapshot to AudioInterruptionGuard
 * and holds a BluetoothScoManager whose presence follows the Bluetooth permission.
 */
package app.audioroute;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.lanrodex.sdk.jni.SWIGTYPE_p_VxaRenderRoute;
import com.lanrodex.sdk.jni.VxaAudioProcessingMode;
import com.lanrodex.sdk.jni.VxaRenderRoute;
import com.lanrodex.sdk.jni.androidsdk;

import fidwow.StringTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Singleton that reports output routes to the Lanrodex SDK, selects the communication device, and
 * owns the SCO controller and interruption guard. initialize must run before any method that uses
 * context or audioManager.
 */
public class AudioRouteManager
{
    /**
     * Non-null exactly while the callbacks are registered; registerCallbacks and
     * unregisterCallbacks use it as their guard.
     */
    private RouteDeviceCallback              audioDeviceCallback     = null;
    private RecordingCallback                recordingCallback       = null;
    private Context                          context                 = null;
    private AudioManager                     audioManager            = null;
    private BluetoothScoManager              scoController           = null;
    /**
     * Static, though only the single instance uses it; it is created only on API 31 and above.
     */
    private static Timer                     pollTimer               = null;
    /**
     * Package-visible; null until start and again after stop.
     */
    AudioInterruptionGuard                   interruptionGuard       = null;
    /**
     * Device type last requested by setCommunicationRoute; 0 when no matching communication device
     * was found, which makes retryRouteChange ignore device changes.
     */
    private int                              lastDeviceType          = 0;
    /**
     * Runs the communication device listener's callbacks; being non-null also marks the listener
     * as registered.
     */
    private ScheduledExecutorService         routeExecutor           = null;
    private AudioManager.OnCommunicationDeviceChangedListener commDeviceListener = null;
    /**
     * Holds the single pending 7 second check, if any; cancelDelayedRouteChange shuts it down and
     * clears it.
     */
    private ScheduledExecutorService         delayedExecutor         = null;
    /**
     * Consecutive mismatches seen by retryRouteChange; reset on a match, by resetFailureCount and
     * before each refresh-thread publish.
     */
    private int                              failureCount            = 0;
    /**
     * Permission result cached at the last check; the poll timer republishes when a fresh check
     * differs from it.
     */
    private boolean                          hasBluetoothPermission  = false;
    private RouteCallbackHelper              routeCallbackHelper;
    
    private AudioRouteManager() {}
    
    /**
     * The holder class is loaded, and the instance built, on the first getInstance call; class
     * initialization runs once even with concurrent callers.
     */
    private abstract static class SingletonHolder
    {
        private static final AudioRouteManager instance = new AudioRouteManager();
    }
    
    public static AudioRouteManager getInstance()
    {
        return SingletonHolder.instance;
    }
    
    /**
     * Map an AudioDeviceInfo to a VxaRenderRoute.
     */
    private VxaRenderRoute deviceToRoute(AudioDeviceInfo device)
    {
        switch (device.getType())
        {
        case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
        case AudioDeviceInfo.TYPE_WIRED_HEADSET:
            return VxaRenderRoute.Wired;
        
        case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
            return VxaRenderRoute.BluetoothA2DP;
        
        case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
            return VxaRenderRoute.BluetoothSCO;
        
        case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
            return VxaRenderRoute.Speakerphone;
        
        case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE:
            return VxaRenderRoute.Earpiece;
        
        // A BLE headset output becomes BLEHeadphone here, while publishAudioRoutes separately adds
        // BLEHeadset for a BLE headset communication device.
        case AudioDeviceInfo.TYPE_BLE_HEADSET:
            return VxaRenderRoute.BLEHeadphone;
        
        // BLE speakers share the BluetoothA2DP route with classic A2DP outputs.
        case AudioDeviceInfo.TYPE_BLE_SPEAKER:
            return VxaRenderRoute.BluetoothA2DP;
        
        case AudioDeviceInfo.TYPE_HDMI:
        case AudioDeviceInfo.TYPE_HDMI_EARC:
            return VxaRenderRoute.HDMI;
        
        case AudioDeviceInfo.TYPE_USB_HEADSET:
        case AudioDeviceInfo.TYPE_USB_DEVICE:
        case AudioDeviceInfo.TYPE_USB_ACCESSORY:
            return VxaRenderRoute.USB;
        
        // Any other type is logged with its number and returns Unknown, which publishAudioRoutes
        // drops.
        default:
            Log.w(StringTable.get(466), StringTable.get(465) + device.getType());
            return VxaRenderRoute.Unknown;
        }
    }
    
    /**
     * Check if the app has the Bluetooth permission for the running API level.
     */
    private boolean checkBluetoothPermission()
    {
        // The permission string depends on the API level; context must already be set by
        // initialize.
        final String permission = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? StringTable.get(467) : StringTable.get(468);
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /********************************************************************************************************************
     * True for any Bluetooth or BLE route.
     ********************************************************************************************************************/
    private boolean isBluetoothRoute(VxaRenderRoute routeType)
    {
        // publishAudioRoutes uses this to hide every Bluetooth route except A2DP when the
        // permission is missing.
        return ((routeType == VxaRenderRoute.BluetoothA2DP) ||
                (routeType == VxaRenderRoute.BluetoothSCO) ||
                (routeType == VxaRenderRoute.BLEHeadset) ||
                (routeType == VxaRenderRoute.BLEHeadphone));
    }
    
    /**
     * Set up the listener for the communication device (API 31 and above).
     */
    private void startCommDeviceListener()
    {
        if(audioManager == null)
        {
            Log.e(StringTable.get(469), StringTable.get(470));
            return;
        }
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            // At most one listener is registered; a second call while one is registered returns at
            // once.
            if(routeExecutor != null) { return; }
            
            routeExecutor = Executors.newSingleThreadScheduledExecutor();
            try {
                
                commDeviceListener = new AudioManager.OnCommunicationDeviceChangedListener()
                {
                    @Override
                    public void onCommunicationDeviceChanged(AudioDeviceInfo device)
                    {
                        Log.i(StringTable.get(3728), StringTable.get(3726)+lastDeviceType+StringTable.get(3727)+device.getType());
                        
                        // A pending delayed check is dropped when no route was requested, or when
                        // the system moved to a new type other than the earpiece. Example: SCO was
                        // requested and the system reports the speaker, so the delayed check is
                        // cancelled and retryRouteChange counts a failure. A report of the
                        // earpiece keeps the delayed check, and retryRouteChange ignores it
                        // because setBySystem is true.
                        if( (lastDeviceType==0) ||
                            ((lastDeviceType!=device.getType()) && (device.getType()!=AudioDeviceInfo.TYPE_BUILTIN_EARPIECE)) )
                        {
                            cancelDelayedRouteChange();
                        }
                        
                        retryRouteChange(device.getType(), true);
                    }
                };
                
                // Callbacks are delivered on routeExecutor's thread, not on the caller's thread.
                audioManager.addOnCommunicationDeviceChangedListener(routeExecutor, commDeviceListener);
            }
            catch(RejectedExecutionException e)
            {
                // Cleared so that releaseCommDevice treats the listener as absent and a later call
                // can try again.
                routeExecutor = null;
                Log.e(StringTable.get(469), StringTable.get(471), e);
            }
        }
        else
        {
            Log.e(StringTable.get(469), StringTable.get(472));
        }
    }

    /********************************************************************************************************************
     * Removes the communication device listener and stops its executor.
     ********************************************************************************************************************/
    private void releaseCommDevice()
    {
        // Does nothing when the listener was never registered, including below API 31; in that
        // case a pending delayed check is also left alone.
        if(routeExecutor == null) { return; }
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            audioManager.clearCommunicationDevice();
            audioManager.removeOnCommunicationDeviceChangedListener(commDeviceListener);
        }
        
        routeExecutor.shutdownNow();
        commDeviceListener = null;
        routeExecutor = null;
        
        // Also stops any delayed check scheduled by setCommunicationRoute, so it cannot run after
        // release.
        cancelDelayedRouteChange();
    }

    /********************************************************************************************************************
     * Creates or drops scoController and links it to the interruptionGuard.
     ********************************************************************************************************************/
    private void setScoEnabled(boolean enable)
    {
        if(enable)
        {
            // Creating the controller only when absent keeps one controller, and its headset proxy
            // request, across repeated publishes.
            if(scoController==null)
            {
                scoController = new BluetoothScoManager(context);
                if(interruptionGuard!=null) { interruptionGuard.setScoController(scoController); }
            }
        }
        else
        {
            if(scoController!=null)
            {
                // Dropping the reference also unlinks the guard, which then treats SCO as inactive
                // below API 31.
                scoController = null;
                if(interruptionGuard!=null) { interruptionGuard.setScoController(null); }
            }
        }
    }
    
    /********************************************************************************************************************
     * Compares the current communication device type with the last requested one and, on a mismatch, republishes
     * the routes a limited number of times before clearing the communication device.
     ********************************************************************************************************************/
    private void retryRouteChange(int expectedType, boolean setBySystem)
    {
        final String tag = StringTable.get(458);
        Log.i(tag, StringTable.get(455) + lastDeviceType + StringTable.get(456) + expectedType + StringTable.get(457) + failureCount);
        
        // Three cases end here without counting: no route was requested (0), the device matches
        // the request (the count is reset), or the system itself moved to the earpiece.
        if( (lastDeviceType==0) || (lastDeviceType==expectedType) || (setBySystem && (expectedType==AudioDeviceInfo.TYPE_BUILTIN_EARPIECE)) )
        {
            if(lastDeviceType==expectedType) { failureCount = 0; }
            return;
        }
        
        // Only try to correct an incorrect route 3 times. On the 4th failure, clear the communication device.
        failureCount++;
        // Trace: speaker was requested and the device stays SCO. Calls 1 to 3 republish the
        // routes, call 4 clears the communication device, and call 5 and later do nothing until
        // failureCount is reset.
        if(failureCount <= 3)
        {
            Log.i(tag, StringTable.get(459));
            publishAudioRoutes();
        }
        else if(failureCount==4)
        {
            Log.i(tag, StringTable.get(460));
            audioManager.clearCommunicationDevice();
        }
    }
    
    /********************************************************************************************************************
     * Checks the communication device again after a requested route change did not take effect immediately.
     ********************************************************************************************************************/
    private class DelayedRouteCheck implements Runnable
    {
        @Override
        public void run() { retryRouteChange(audioManager.getCommunicationDevice().getType(), false); }
    }
    
    /********************************************************************************************************************
     * Cancels a pending delayed route check.
     ********************************************************************************************************************/
    public void cancelDelayedRouteChange()
    {
        // shutdownNow cancels the waiting check and interrupts one in progress; the field is
        // cleared so the next request schedules afresh.
        if(delayedExecutor != null)
        {
            Log.i(StringTable.get(489), StringTable.get(490));
            delayedExecutor.shutdownNow();
            delayedExecutor = null;
        }
    }

    /********************************************************************************************************************
     * Reports the currently available output routes to the SDK.
     ********************************************************************************************************************/
    synchronized void publishAudioRoutes()
    {
        // Built fresh on each call, and duplicates are kept: for example, a USB headset and a USB
        // device both add a USB entry.
        List<VxaRenderRoute> routeList = new ArrayList<>();
        
        // Refreshed before listing, so the cached value, the SCO controller and the filter below
        // agree; the poll timer relies on this cache being updated.
        hasBluetoothPermission = checkBluetoothPermission();
        setScoEnabled(hasBluetoothPermission);
        
        // Get output devices and their corresponding audio route types for Lanrodex
        AudioDeviceInfo[] deviceList = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        // Example: outputs of speaker, earpiece, SCO and A2DP without the permission give
        // Speakerphone, Earpiece and BluetoothA2DP, in the order getDevices returned them.
        for (AudioDeviceInfo device : deviceList )
        {
            final VxaRenderRoute routeType = deviceToRoute(device);
            if (routeType!=VxaRenderRoute.Unknown)
            {
                // Without Bluetooth permission only A2DP is listed among the Bluetooth routes
                if ((!isBluetoothRoute(routeType)) || hasBluetoothPermission || (routeType==VxaRenderRoute.BluetoothA2DP)) { routeList.add(routeType); }
            }
        }

        /************************************************************************************************************************
         * On API 31 and above, BLE headsets are added from the available communication devices.
         ************************************************************************************************************************/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            // This list is not filtered by the Bluetooth permission, and a BLE headset can appear
            // both here as BLEHeadset and above as BLEHeadphone.
            for (AudioDeviceInfo device : audioManager.getAvailableCommunicationDevices()) { if (device.getType() == AudioDeviceInfo.TYPE_BLE_HEADSET) { routeList.add(VxaRenderRoute.BLEHeadset); } }
        }

        /************************************************************************************************************************
         * Construct the array of audio route information
         ************************************************************************************************************************/
        SWIGTYPE_p_VxaRenderRoute routeIterator = androidsdk.new_vxaRenderRouteArray(routeList.size());
        // The native array is sized from routeList and filled by index, and the same count is
        // passed to the SDK; with no routes the SDK is told about zero entries.
        int index = 0;
        for (VxaRenderRoute route : routeList) { androidsdk.vxaRenderRouteArray_setitem(routeIterator, index++, route); }
        androidsdk.vxa_notify_audio_route_changed(routeIterator, routeList.size());
    }
    
    /********************************************************************************************************************
     * Reads a device list from the manifest meta-data and sets the speakerphone downmix.
     * The first part of the value selects the base setting; if this device's brand, model or device name contains one
     * of the listed entries, the setting is inverted.
     ********************************************************************************************************************/
    void applyDownmixSetting()
    {
        final String default_config = StringTable.get(473);
        final String manufacturer_sep = StringTable.get(474);
        final String manufacurer_name_sep = StringTable.get(475);
        final String tag = StringTable.get(476);
        // Kept when the meta-data is absent, its first part is not recognized, or reading fails,
        // so the device list then comes from this initial value.
        String config_string = StringTable.get(477);
        // Base setting used when no valid meta-data selects one.
        boolean use_downmixing = true;
        
        try
        {
            // Read the downmix configuration from the AndroidManifest meta-data
            PackageManager pm = context.getPackageManager();
            // GET_META_DATA is needed for metaData to be filled in.
            ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            if (null == bundle)
            {
                Log.i(tag, StringTable.get(483));
            }
            else
            {
                String m_names = bundle.getString(StringTable.get(478));
                if (null == m_names)
                {
                    Log.i(tag, StringTable.get(482));
                }
                else
                {
                    // Lower-casing here and on the device names below makes the matching
                    // case-insensitive.
                    m_names = m_names.toLowerCase();
                    
                    // Split off the part that selects the base downmix setting
                    String include_vs_exclude[] = m_names.split(manufacurer_name_sep, 2);
                    include_vs_exclude[0] = include_vs_exclude[0].trim();
                    boolean invalid_config;
                    if (include_vs_exclude[0].equals(StringTable.get(479))) { invalid_config = false; use_downmixing = true; }
                    else if (include_vs_exclude[0].equals(StringTable.get(480))) { invalid_config = false; use_downmixing = false; }
                    else { invalid_config = true; use_downmixing = true; }
                    
                    // With no list after the first part, config_string becomes default_config,
                    // which the loop below skips, so the base setting stands.
                    if(!invalid_config) { config_string = (1<include_vs_exclude.length) ? include_vs_exclude[1].replaceAll(manufacurer_name_sep, manufacturer_sep) : default_config; }
                    else { Log.e(tag, StringTable.get(481)); }
                }
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // On any exception, the setting and the list keep whatever was assigned before the
            // failure.
            Log.e(tag, StringTable.get(485));
            e.printStackTrace();
        }
        catch (Exception e)
        {
            Log.e(tag, StringTable.get(484));
            e.printStackTrace();
        }
        
        // Split the list of manufacturers and trim the last entry
        String[] manufacturers = config_string.split(manufacturer_sep);
        if (0<manufacturers.length )
        {
            // Only the last entry is trimmed; earlier entries are compared as they are.
            manufacturers[manufacturers.length-1] = manufacturers[manufacturers.length-1].trim();
        }
        // Invert the setting once an entry is found in this device's names
        final String name_sep = StringTable.get(486);
        // Brand, model and device are joined by a separator and lower-cased; an entry matches if
        // it occurs anywhere in this text.
        String manufacturer = (Build.BRAND +name_sep+Build.MODEL+name_sep+Build.DEVICE).toLowerCase();
        for(String m: manufacturers)
        {
            if (m.equals(default_config)) { continue; }
            else if(manufacturer.contains(m))
            {
                // Only the first match flips the setting, so further matches cannot flip it back.
                use_downmixing = !use_downmixing;
                break;
            }
        }
        
        Log.i(tag, StringTable.get(487) + use_downmixing+StringTable.get(488));
        androidsdk.vxa_set_downmix_for_speakerphone_enabled(use_downmixing);
    }
    
    /******************************************************************************************************
     * Records the speakerphone state for the interruption guard and applies it below API 31.
     ******************************************************************************************************/
    public void applySpeakerphone(boolean isSpeakerphone)
    {
        if( interruptionGuard !=null)
        {
            // On API 31 and above the argument is ignored for the snapshot, which takes the live
            // communication device type instead; the speakerphone flag is not changed there.
            final boolean isActuallySpeakerphone = (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
                    ? (isSpeakerphone)
                    : (audioManager.getCommunicationDevice().getType() == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER);
            // set snapshot speakerphone value
            interruptionGuard.setSnapshotSpeakerphone(isActuallySpeakerphone);
        }
        
        // Written only when it differs, so repeated calls with the same value leave the
        // AudioManager untouched.
        if((Build.VERSION.SDK_INT < Build.VERSION_CODES.S) && (audioManager.isSpeakerphoneOn() != isSpeakerphone))
        {
            audioManager.setSpeakerphoneOn(isSpeakerphone);
        }
    }
    
    /******************************************************************************************************
     * Sets the communication device that matches the route. If the device does not take effect at once,
     * a check is scheduled 7 seconds later.
     ******************************************************************************************************/
    public boolean setCommunicationRoute(VxaRenderRoute route)
    {
        // Unknown returns false without cancelling a pending check or changing lastDeviceType.
        if(route == VxaRenderRoute.Unknown) { return false; }
        
        // Cancelled first so that at most one delayed check is pending and it never compares
        // against an older request.
        cancelDelayedRouteChange();
        
        final int expectedType = routeToDeviceType(route);
        boolean is_valid_route = false;
        AudioDeviceInfo commDevice = null;
        
        // Picks the first available device of the expected type. If none matches, nothing is set,
        // lastDeviceType becomes 0 and false is returned.
        for(AudioDeviceInfo device : audioManager.getAvailableCommunicationDevices())
        {
            if(device.getType() == expectedType) { commDevice = device; break; }
        }
        
        if (commDevice != null)
        {
            is_valid_route = audioManager.setCommunicationDevice(commDevice);
            if (!is_valid_route)
            {
                // When the change is refused, the device is cleared, yet lastDeviceType below
                // still records the requested type.
                audioManager.clearCommunicationDevice();
                Log.e(StringTable.get(493), StringTable.get(494));
            }
            else if (commDevice.getType() != audioManager.getCommunicationDevice().getType())
            {
                // The request was accepted but the device has not switched yet; a check 7 seconds
                // later calls retryRouteChange with the type current at that time.
                delayedExecutor = Executors.newSingleThreadScheduledExecutor();
                try
                {
                    Runnable delayedNotification = new DelayedRouteCheck();
                    delayedExecutor.schedule(delayedNotification, 7L, TimeUnit.SECONDS);
                    Log.i(StringTable.get(493), StringTable.get(495));
                }
                catch (RejectedExecutionException e)
                {
                    delayedExecutor = null;
                    Log.e(StringTable.get(493), StringTable.get(496), e);
                }
            }
        }
        
        // Written after any scheduling; the delayed check and the listener read it, and 0 makes
        // retryRouteChange ignore changes.
        lastDeviceType = (commDevice!=null) ? commDevice.getType() : 0;
        
        Log.i(StringTable.get(493), StringTable.get(499)+((commDevice==null) ? StringTable.get(497) : StringTable.get(498))+StringTable.get(500)+lastDeviceType);
        return is_valid_route;
    }
    
    /*********************************************************************************************************
     * Returns the route of the current communication device.
     *********************************************************************************************************/
    public VxaRenderRoute getCommunicationRoute() { return deviceToRoute(audioManager.getCommunicationDevice()); }
    
    /********************************************************************************************************************
     * Maps a render route to the matching AudioDeviceInfo type.
     ********************************************************************************************************************/
    private int routeToDeviceType(VxaRenderRoute route)
    {
        // Matched by the route's toString text. Four names map to a device type, and every other
        // route gives TYPE_UNKNOWN.
        final String routeName = route.toString();
        if (routeName.equals(StringTable.get(464))) { return AudioDeviceInfo.TYPE_BLE_HEADSET; }
        if (routeName.equals(StringTable.get(463))) { return AudioDeviceInfo.TYPE_BLUETOOTH_SCO; }
        if (routeName.equals(StringTable.get(462))) { return AudioDeviceInfo.TYPE_BUILTIN_EARPIECE; }
        if (routeName.equals(StringTable.get(461))) { return AudioDeviceInfo.TYPE_BUILTIN_SPEAKER; }
        return AudioDeviceInfo.TYPE_UNKNOWN;
    }
    
    /*********************************************************************************************************
     * Starts SCO below API 31 and reports whether it started.
     *********************************************************************************************************/
    public boolean startSco()
    {
        // Returns false at once on API 31 and above or when there is no controller; otherwise it
        // blocks while BluetoothScoManager retries, for about four seconds at most.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) && (scoController!=null) && (scoController.startSco() == BluetoothScoManager.BluetoothScoState.STARTED);
    }
    
    public void stopSco()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) { if(scoController!=null) { scoController.stopSco(); } }
    }
    
    /*********************************************************************************************************
     * Clears the communication device.
     *********************************************************************************************************/
    public void clearCommunicationDevice()
    {
        audioManager.clearCommunicationDevice();
    }
    
    /*********************************************************************************************************
     * Registers the recording and device callbacks, the permission poll timer (API 31 and above) and the
     * communication device listener, and publishes the routes on a new thread.
     *********************************************************************************************************/
    public void registerCallbacks()
    {
        // Repeat calls do nothing until unregisterCallbacks clears audioDeviceCallback.
        if(audioDeviceCallback != null) { return; }
        
        final boolean atLeastApi31 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S);
        
        recordingCallback = new RecordingCallback();
        audioManager.registerAudioRecordingCallback(recordingCallback, null);
        
        audioDeviceCallback = new RouteDeviceCallback(this);
        audioManager.registerAudioDeviceCallback(audioDeviceCallback, null);
        
        if(atLeastApi31 && (pollTimer==null))
        {
            // Daemon timer, so it does not keep the process alive; the first check comes after 1
            // s, then one every 5 s.
            pollTimer = new Timer(true);
            
            pollTimer.scheduleAtFixedRate(new TimerTask()
            {
                @Override
                public void run()
                {
                    // Republish the routes when the Bluetooth permission changes
                    if(hasBluetoothPermission != checkBluetoothPermission()) { publishAudioRoutes(); }
                }
            }, 1000, 5000);
        }
        
        class RouteRefreshTask implements Runnable
        {
            public void run()
            {
                // failureCount is reset so that the retry limit starts fresh with this publish.
                failureCount = 0;
                publishAudioRoutes();
            }
        }

        // Publishing runs on a new thread, so registerCallbacks returns before the SDK has the
        // route list.
        new Thread(new RouteRefreshTask()).start();

        // Below API 31 this call only logs.
        startCommDeviceListener();
    }
    
    void resetFailureCount() { failureCount = 0; }
    
    /*********************************************************************************************************
     * Sets the audio mode for the processing mode and stores it in the interruption guard's snapshot.
     *********************************************************************************************************/
    public void setProcessingMode(VxaAudioProcessingMode mode)
    {
        int audioMode;
        // Any mode other than Normal and Voice is logged and leaves both the snapshot and the
        // audio mode unchanged.
        if (VxaAudioProcessingMode.Normal.equals(mode))
        {
            audioMode = AudioManager.MODE_NORMAL;
        }
        else if (VxaAudioProcessingMode.Voice.equals(mode))
        {
            audioMode = AudioManager.MODE_IN_COMMUNICATION;
        }
        else
        {
            Log.e(StringTable.get(491), StringTable.get(492));
            return;
        }
        
        // The guard compares the live mode against this snapshot, so it is stored even when the
        // mode already matches.
        if(interruptionGuard!=null) { interruptionGuard.setSnapshotMode(audioMode); }
        
        if (audioManager.getMode() != audioMode) { audioManager.setMode(audioMode); }
    }
    
    /******************************************************************************************************
     * Stores the context and audio manager, creates the SCO controller when Bluetooth permission is
     * granted, and applies the downmix setting.
     ******************************************************************************************************/
    void initialize(Context contextValue)
    {
        context = contextValue;
        audioManager = (AudioManager) contextValue.getSystemService(StringTable.get(501));
        hasBluetoothPermission = checkBluetoothPermission();
        // Without the permission, the controller stays null until a later publishAudioRoutes sees
        // the permission and creates it.
        if(hasBluetoothPermission) { this.scoController = new BluetoothScoManager(context); }
        applyDownmixSetting();
    }
    
    /**
     * Marks the session active and starts the interruption guard.
     */
    public void start()
    {
        // The session is marked active on every call, even when a guard already exists.
        SessionState.getInstance().setActive(true);
        
        if(interruptionGuard!=null){ return; }
        
        // The guard shares this AudioManager; setScoEnabled keeps its SCO controller link up to
        // date later.
        interruptionGuard = new AudioInterruptionGuard(audioManager);
        if (scoController!=null) { interruptionGuard.setScoController(scoController); }
        interruptionGuard.start(context);
    }
    
    public void stop()
    {
        SessionState.getInstance().setActive(false);
        
        // Dropping the guard means the next start builds a new one whose snapshot starts at mode
        // 0 with speakerphone off.
        if(interruptionGuard==null){ return; }
        
        // The guard's stop is posted to the main looper, so its check may still run once more
        // after this returns.
        interruptionGuard.stop(context);
        interruptionGuard = null;
    }
    
    /*********************************************************************************************************
     * Unregisters the callbacks, stops the poll timer and releases the communication device listener.
     *********************************************************************************************************/
    public void unregisterCallbacks()
    {
        if(audioDeviceCallback == null) { return; }
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            if(pollTimer!=null)
            {
                pollTimer.cancel();
                pollTimer = null;
            }
        }
        
        if(recordingCallback != null)
        {
            audioManager.unregisterAudioRecordingCallback(recordingCallback);
            recordingCallback = null;
        }
        
        audioManager.unregisterAudioDeviceCallback(audioDeviceCallback);
        audioDeviceCallback = null;
        
        // Done last: when the listener was registered, this clears the communication device,
        // removes the listener and cancels any delayed check.
        releaseCommDevice();
    }
}
