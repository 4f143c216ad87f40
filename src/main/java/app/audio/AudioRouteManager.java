package app.audio;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.IntentFilter;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import strings.StringTable;

public class AudioRouteManager {

    private static final class InstanceHolder {
        private static final AudioRouteManager INSTANCE = new AudioRouteManager();
    }

    private NetworkChangeReceiver headsetReceiver = null;
    private AudioDeviceListener deviceCallback = null;
    private RecordingConfigListener recordingCallback = null;
    private Context context = null;
    private AudioManager audioManager = null;
    private BluetoothScoController scoController = null;
    AudioRouteMonitor routeMonitor = null;

    //The device type last requested via setCommunicationRoute
    private int routeType = AudioDeviceInfo.TYPE_UNKNOWN;
    private ScheduledExecutorService deviceExecutor = null;

    @TargetApi(Build.VERSION_CODES.S)
    private AudioManager.OnCommunicationDeviceChangedListener commDeviceListener = null;
    private ScheduledExecutorService routeExecutor = null;

    //Number of times in a row an incorrect route was set. Used for retry logic
    private int retryCount = 0;

    //True if the route permission was granted at the last check
    private boolean permissionGranted = false;
    //Periodically checks for permission changes
    private static Timer pollTimer;

    private AudioRouteManager() {
    }

    /**
     * Clears the communication device, removes its change listener and shuts down the listener's executor.
     */
    private void stopCommDeviceMonitor() {
        // A null executor means the listener was never registered, so the communication device is
        // left untouched.
        if (deviceExecutor == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Clearing hands routing back to the system before the listener is removed.
            audioManager.clearCommunicationDevice();
            audioManager.removeOnCommunicationDeviceChangedListener(commDeviceListener);
        }
        deviceExecutor.shutdownNow();
        deviceExecutor = null;
        commDeviceListener = null;
        // Also discards a delayed check that would otherwise fire after monitoring has stopped.
        cancelPendingRouteCheck();
    }

    /**
     * Creates or drops the SCO controller and hands the change to the route monitor
     *
     * @param permissionGranted True if the route permission was granted
     */
    private void toggleScoController(boolean permissionGranted) {
        // Idempotent in both directions. A monitor created later gets the current controller in
        // startAudioInterruption.
        if (permissionGranted) {
            if (scoController != null) {
                return;
            }
            scoController = new BluetoothScoController(context);
            if (routeMonitor != null) {
                routeMonitor.setScoController(scoController);
            }
        } else {
            if (scoController == null) {
                return;
            }
            scoController = null;
            if (routeMonitor != null) {
                routeMonitor.setScoController(null);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.S)
    private void retryRouteCheck(int deviceType, boolean isDelayedCheck) {
        final String TAG = StringTable.get(9985);
        String endMessage = StringTable.get(9982) + routeType + StringTable.get(9983) + deviceType + StringTable.get(9984) + retryCount;
        Log.i(TAG, endMessage);

        //A reported earpiece is not treated as a wrong route when the check comes from the device listener
        if (routeType != AudioDeviceInfo.TYPE_UNKNOWN &&
                routeType != deviceType && (!isDelayedCheck || deviceType != AudioDeviceInfo.TYPE_BUILTIN_EARPIECE)) {
            retryCount++;
            // Counts beyond 4 do nothing, so no more retries happen until the count is reset.
            if (retryCount <= 3) {
                Log.i(TAG, StringTable.get(9986));
                //Attempt to re-set the route
                updateAudioRoutes();
            } else if (retryCount == 4) {
                //After 3 retries, give the communication device back to the system
                Log.i(TAG, StringTable.get(9987));
                audioManager.clearCommunicationDevice();
            }
        } else {
            //The requested route is active -- Reset retry count for future calls
            if (routeType == deviceType) {
                retryCount = 0;
            }
        }

    }

    /**
     * Converts a VxaRenderRoute to an AudioDeviceInfo type, or AudioDeviceInfo.TYPE_UNKNOWN if it
     * is unrecognized
     *
     * @param route The VxaRenderRoute type to convert
     * @return The corresponding AudioDeviceInfo type, or AudioDeviceInfo.TYPE_UNKNOWN if one was not recognized
     */
    @TargetApi(Build.VERSION_CODES.S)
    private int routeToDeviceType(VxaRenderRoute route) {
        // Only speaker, earpiece, SCO and BLE headset are matched, by their toString names. Every
        // other route gives TYPE_UNKNOWN, so setCommunicationRoute finds no target for it.
        String routeName = route.toString();
        if (routeName.equals(StringTable.get(9988))) {
            return AudioDeviceInfo.TYPE_BUILTIN_SPEAKER;
        } else if (routeName.equals(StringTable.get(9989))) {
            return AudioDeviceInfo.TYPE_BUILTIN_EARPIECE;
        } else if (routeName.equals(StringTable.get(9990))) {
            return AudioDeviceInfo.TYPE_BLUETOOTH_SCO;
        } else if (routeName.equals(StringTable.get(9991))) {
            return AudioDeviceInfo.TYPE_BLE_HEADSET;
        }
        return AudioDeviceInfo.TYPE_UNKNOWN;
    }

    public static AudioRouteManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Converts an AudioDeviceInfo object into a VxaRenderRoute type
     *
     * @param deviceInfo AudioDeviceInfo object that you want to convert to VxaRenderRoute
     * @return The AudioDeviceInfo object converted into a VxaRenderRoute type
     */
    private VxaRenderRoute toRenderRoute(AudioDeviceInfo deviceInfo) {
        // Below API 23, every device maps to Unknown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            switch (deviceInfo.getType()) {
                case AudioDeviceInfo.TYPE_BLE_HEADSET:
                    return VxaRenderRoute.BLEHeadphone;
                case AudioDeviceInfo.TYPE_BLE_SPEAKER:
                    // A BLE speaker is reported as A2DP, so it skips the permission filter in
                    // updateAudioRoutes.
                    return VxaRenderRoute.BluetoothA2DP;
                case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                    return VxaRenderRoute.BluetoothA2DP;
                case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                    return VxaRenderRoute.BluetoothSCO;
                case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                    return VxaRenderRoute.Wired;
                case AudioDeviceInfo.TYPE_HDMI:
                case AudioDeviceInfo.TYPE_HDMI_EARC:
                    return VxaRenderRoute.HDMI;
                case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE:
                    return VxaRenderRoute.Earpiece;
                case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
                    return VxaRenderRoute.Speakerphone;
                case AudioDeviceInfo.TYPE_USB_ACCESSORY:
                case AudioDeviceInfo.TYPE_USB_DEVICE:
                case AudioDeviceInfo.TYPE_USB_HEADSET:
                    return VxaRenderRoute.USB;

                default:
                    final String TAG = StringTable.get(9993);
                    String endMessage = StringTable.get(9992) + deviceInfo.getType();
                    // Unmapped types are logged and reported as Unknown, which updateAudioRoutes
                    // filters out.
                    Log.w(TAG, endMessage);
                    break;
            }
        }
        return VxaRenderRoute.Unknown;
    }

    /**
     * Bluetooth routes are only offered while this permission is granted
     */
    private boolean hasAudioPermission() {
        // The permission name depends on the API level. checkCallingOrSelfPermission also accepts
        // a grant held by this app's own process.
        String permission = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? StringTable.get(9994) : StringTable.get(9995));
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns whether the provided VxaRenderRoute is a bluetooth route that requires the permission to use
     *
     * @param route The VxaRenderRoute to check
     * @return true if the VxaRenderRoute is a bluetooth route that requires the permission to use
     */
    private boolean isBluetoothRoute(VxaRenderRoute route) {
        // A2DP counts here, but updateAudioRoutes lets it through without the permission.
        return (route == VxaRenderRoute.BluetoothA2DP || route == VxaRenderRoute.BluetoothSCO ||
                route == VxaRenderRoute.BLEHeadset || route == VxaRenderRoute.BLEHeadphone);
    }

    /**
     * Audio route setting is only supported in API 31+. On earlier APIs, this function will return without registering
     * a device change listener
     */
    private void registerCommDeviceListener() {
        final String TAG = StringTable.get(9996);
        if (audioManager == null) {
            Log.e(TAG, StringTable.get(9997));
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // deviceExecutor doubles as the "registered" flag, and stopCommDeviceMonitor clears
            // it.
            if (deviceExecutor != null) { //Prevent multiple listeners
                return;
            }
            deviceExecutor = Executors.newSingleThreadScheduledExecutor();
            try {
                commDeviceListener = new AudioManager.OnCommunicationDeviceChangedListener() {
                    @Override
                    public void onCommunicationDeviceChanged(AudioDeviceInfo deviceInfo) {
                        String message = StringTable.get(172) + routeType + StringTable.get(173) + deviceInfo.getType();
                        Log.i(StringTable.get(174), message);

                        // A pending delayed check is kept when the report matches the request or
                        // is the earpiece. Otherwise it is cancelled, because this report is
                        // checked immediately.
                        if (routeType == AudioDeviceInfo.TYPE_UNKNOWN || (routeType != deviceInfo.getType() && deviceInfo.getType() != AudioDeviceInfo.TYPE_BUILTIN_EARPIECE)) {
                            //Cancels any previous delayed route check
                            cancelPendingRouteCheck();
                        }
                        // Passing true means an earpiece report does not count as a wrong route.
                        retryRouteCheck(deviceInfo.getType(), true);
                    }
                };
                audioManager.addOnCommunicationDeviceChangedListener(deviceExecutor, commDeviceListener);
            } catch (RejectedExecutionException e) {
                // Clearing the executor lets a later call try to register again.
                deviceExecutor = null;
                Log.e(TAG, StringTable.get(9998), e);
            }
        } else {
            Log.e(TAG, StringTable.get(9999));
            return;
        }
    }

    /**
     * Sets the speakerphone state and forwards the effective state to the route monitor. On API 31+ the
     * effective state follows the current communication device.
     *
     * @param on The speakerphone state
     */
    public void setSpeakerphone(boolean on) {
        if (routeMonitor != null) {
            boolean speakerMode = on;
            // On API 31+ the `on` argument is not forwarded. The monitor gets whatever the current
            // communication device implies.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                AudioDeviceInfo commDevice = audioManager.getCommunicationDevice();
                speakerMode = commDevice.getType() == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER;
            }
            routeMonitor.setSpeakerphoneOn(speakerMode);
        }
        // The AudioManager speakerphone flag is set only below API 31, and only when it differs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            if (audioManager.isSpeakerphoneOn() != on) {
                audioManager.setSpeakerphoneOn(on);
            }
        }
    }

    public void stopAudioInterruption() {
        AudioInterruptionState.getInstance().setInterrupted(false);
        if (routeMonitor == null) {
            return;
        }
        routeMonitor.scheduleStop(context);
        routeMonitor = null;
    }

    public void unregisterListeners() {
        // This guard matches the one in registerRouteChangeListeners. The SDK checks below mirror
        // registration, so the object that was registered is the one removed.
        if (headsetReceiver == null && deviceCallback == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (pollTimer != null) {
                pollTimer.cancel();
                pollTimer = null;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (recordingCallback != null) {
                audioManager.unregisterAudioRecordingCallback(recordingCallback);
                recordingCallback = null;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioManager.unregisterAudioDeviceCallback(deviceCallback);
            deviceCallback = null;
        } else {
            context.unregisterReceiver(headsetReceiver);
            headsetReceiver = null;
        }
        //Clean up audio route listeners if using SDK31+
        stopCommDeviceMonitor();
    }

    /**
     * Reads the downmix setting and device list from the application meta-data, flips the setting
     * if this device matches an entry, and passes the result to the native layer.
     */
    void configureSpeakerphoneDownmix() {

        final String KEY_VALUE_SPLIT = StringTable.get(10000);
        final String IGNORED_ENTRY = StringTable.get(10001);
        final String DATA_SPLIT = StringTable.get(10002);
        final String TAG = StringTable.get(10003);
        String devices = StringTable.get(10004);
        // Used when meta-data is missing or the keyword is not recognized; devices then keeps its
        // default list.
        boolean downmix = true;

        try {
            ApplicationInfo myAppInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = myAppInfo.metaData;
            if (bundle == null) {
                Log.i(TAG, StringTable.get(10010));
            } else {
                String downmixStr = bundle.getString(StringTable.get(10005));
                if (downmixStr == null) {
                    Log.i(TAG, StringTable.get(10009));
                } else {
                    downmixStr = downmixStr.toLowerCase();
                    // Limit 2 means only the first separator splits: a keyword, then the whole
                    // device list.
                    String[] devicesSplit = downmixStr.split(KEY_VALUE_SPLIT, 2);
                    devicesSplit[0] = devicesSplit[0].trim();
                    boolean recognized = true;
                    if (devicesSplit[0].equals(StringTable.get(10006))) {
                        downmix = true;
                    } else if (devicesSplit[0].equals(StringTable.get(10007))) {
                        downmix = false;
                    } else {
                        downmix = true;
                        recognized = false;
                        Log.e(TAG, StringTable.get(10008));
                    }
                    if (recognized) {
                        devices = IGNORED_ENTRY;
                        if (devicesSplit.length > 1) {
                            // Both replaceAll and split take regular expressions, so the
                            // separators are used as patterns.
                            devices = devicesSplit[1].replaceAll(KEY_VALUE_SPLIT, DATA_SPLIT);
                        }
                    }
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, StringTable.get(10012));
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, StringTable.get(10011));
            e.printStackTrace();
        }

        // split can return an empty array when the string is only separators, so the guard below
        // is needed. Only the last entry is trimmed.
        String[] devicesList = devices.split(DATA_SPLIT);
        if (devicesList.length > 0) {
            devicesList[devicesList.length-1] = devicesList[devicesList.length-1].trim();
        }
        final String DEVICE_FORMAT_SPLIT = StringTable.get(10013);
        String deviceID = Build.BRAND + DEVICE_FORMAT_SPLIT + Build.MODEL + DEVICE_FORMAT_SPLIT + Build.DEVICE;
        // Entries are matched as substrings of "brand, model, device" joined by the separator. The
        // meta-data value was lowercased too.
        deviceID = deviceID.toLowerCase();//force to lowercase for comparision of downmix devices

        //Turn flip flag anytime any of the devices match, only flipping once. i.e. ^= XOR
        for (String device : devicesList) {
            if (device.equals(IGNORED_ENTRY)) {
                continue;
            }
            if (deviceID.contains(device)) {
                downmix ^= true;
                // Stops at the first match, so the setting flips at most once however many entries
                // match.
                break;
            }
        }
        Log.i(TAG, StringTable.get(10014) + downmix + StringTable.get(10015));
        // Computed once per initialize, since nothing else calls this.
        androidsdk.vxa_set_downmix_for_speakerphone_enabled(downmix);
    }

    /**
     * Cancels a pending delayed route check, if any
     */
    public synchronized void cancelPendingRouteCheck() {
        if (routeExecutor != null) {
            Log.i(StringTable.get(10016), StringTable.get(10017));
            // shutdownNow discards the scheduled check before it runs.
            routeExecutor.shutdownNow();
            routeExecutor = null;
        }
    }

    /**
     * Synchronized because it runs on the refresh thread, the poll timer, the listener executor
     * and the delayed-check thread.
     */
    synchronized void updateAudioRoutes() {
        List<VxaRenderRoute> routes = new ArrayList<>();
        // Refreshed on every call, so the poll timer compares against the state last used for the
        // route list.
        permissionGranted = hasAudioPermission();
        toggleScoController(permissionGranted);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioDeviceInfo[] audioDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (AudioDeviceInfo device : audioDevices) {
                //Convert AudioDeviceInfo to a VxaRenderRoute
                VxaRenderRoute route = toRenderRoute(device);
                //Filter out any devices we don't recognize
                if (route == VxaRenderRoute.Unknown)
                    continue;
                //Bluetooth routes need the permission, except A2DP devices
                if (isBluetoothRoute(route) && !permissionGranted && route != VxaRenderRoute.BluetoothA2DP)
                    continue;
                routes.add(route);
            }

            //Add BLE headsets offered as communication devices
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // A BLE headset can appear twice: as BLEHeadphone from the output list and as
                // BLEHeadset here.
                List<AudioDeviceInfo> availableCommAudioDevices = audioManager.getAvailableCommunicationDevices();
                for (AudioDeviceInfo audioDeviceInfo : availableCommAudioDevices) {
                    if (audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BLE_HEADSET) {
                        routes.add(VxaRenderRoute.BLEHeadset);
                    }
                }
            }
        } else {
            // Below API 23 there is no device list, so the speaker is always reported and the
            // others follow AudioManager flags.
            routes.add(VxaRenderRoute.Speakerphone);
            if (audioManager.isWiredHeadsetOn()) {
                routes.add(VxaRenderRoute.Wired);
            }
            if (audioManager.isBluetoothScoOn()) {
                routes.add(VxaRenderRoute.BluetoothSCO);
            }
            if (audioManager.isBluetoothA2dpOn()) {
                routes.add(VxaRenderRoute.BluetoothA2DP);
            }
        }
        //Convert List to VxaRenderRouteArray
        SWIGTYPE_p_VxaRenderRoute vxaRenderRouteArray = androidsdk.new_vxaRenderRouteArray(routes.size());
        for (int i = 0; i < routes.size(); i++) {
            androidsdk.vxaRenderRouteArray_setitem(vxaRenderRouteArray, i, routes.get(i));
        }

        //Report the routes to the native layer
        androidsdk.vxa_notify_audio_route_changed(vxaRenderRouteArray, routes.size());
        androidsdk.delete_vxaRenderRouteArray(vxaRenderRouteArray);
    }

    @TargetApi(Build.VERSION_CODES.S)
    public void clearCommDevice() {
        audioManager.clearCommunicationDevice();
    }

    public boolean startSco() {
        // Below API 31 this starts SCO through the controller. On 31+ SCO is never touched.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                && scoController != null
                && scoController.startSco() == BluetoothScoController.ScoState.STARTED;
    }

    public void stopSco() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && scoController != null) {
            scoController.stopSco();
        }
    }

    /**
     * Resets the count of failed route checks
     */
    void resetRetryCount() {
        retryCount = 0;
    }

    @TargetApi(Build.VERSION_CODES.S)
    public VxaRenderRoute getCommunicationRoute() {
        AudioDeviceInfo commDevice = audioManager.getCommunicationDevice();
        return toRenderRoute(commDevice);
    }

    @TargetApi(Build.VERSION_CODES.S)
    public synchronized boolean setCommunicationRoute(VxaRenderRoute route) {
        // Returns early without changing routeType or cancelling a pending check.
        if (route == VxaRenderRoute.Unknown) {
            return false;
        }
        //Cancel any in-progress route checks
        cancelPendingRouteCheck();
        boolean retVal = false;

        int deviceType = routeToDeviceType(route);
        List<AudioDeviceInfo> commDevices = audioManager.getAvailableCommunicationDevices();
        AudioDeviceInfo targetDevice = null;
        // The first available device of the matching type is chosen.
        for (AudioDeviceInfo device : commDevices) {
            if (device.getType() == deviceType) {
                targetDevice = device;
                break;
            }
        }
        final String TAG = StringTable.get(10021);
        if (targetDevice != null) {
            retVal = audioManager.setCommunicationDevice(targetDevice);
            if (!retVal) {
                // When the device is refused, routing goes back to the system default.
                audioManager.clearCommunicationDevice();
                Log.e(TAG, StringTable.get(10022));
            } else if (targetDevice.getType() != audioManager.getCommunicationDevice().getType()) {
                //The requested device is not active yet, so check the route again after 7 seconds
                routeExecutor = Executors.newSingleThreadScheduledExecutor();
                try {
                    Runnable checkRoute = new Runnable() {
                        @Override
                        public void run() {
                            retryRouteCheck(audioManager.getCommunicationDevice().getType(), false);
                        }
                    };
                    // 7 seconds, one shot. routeType is assigned below before the check runs.
                    routeExecutor.schedule(checkRoute, 7, TimeUnit.SECONDS);
                    Log.i(TAG, StringTable.get(10023));
                } catch (RejectedExecutionException e) {
                    routeExecutor = null;
                    Log.e(TAG, StringTable.get(10024), e);
                }
            }
        }
        //Remember the requested device type for later route checks
        routeType = (targetDevice == null) ? AudioDeviceInfo.TYPE_UNKNOWN : targetDevice.getType();
        String message = (targetDevice == null) ? StringTable.get(10025) : StringTable.get(10026);
        Log.i(TAG, StringTable.get(10027) + message + StringTable.get(10028) + routeType);
        return retVal;
    }

    public void startAudioInterruption() {
        // The flag is set even when a monitor already exists. Only one monitor is ever created
        // until stopAudioInterruption.
        AudioInterruptionState.getInstance().setInterrupted(true);
        if (routeMonitor != null) return;
        routeMonitor = new AudioRouteMonitor(audioManager);
        if(scoController != null){
            routeMonitor.setScoController(scoController);
        }
        routeMonitor.scheduleStart(context);
    }

    public void registerRouteChangeListeners() {

        // Registered listeners make this a no-op, so a second call starts no extra thread or
        // timer.
        if (headsetReceiver != null || deviceCallback != null) {
            //Already initialized
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            recordingCallback = new RecordingConfigListener();
            // A null handler means callbacks do not run on a caller-chosen thread.
            audioManager.registerAudioRecordingCallback(recordingCallback, null);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            deviceCallback = new AudioDeviceListener(this);
            audioManager.registerAudioDeviceCallback(deviceCallback, null);
        } else {
            headsetReceiver = new NetworkChangeReceiver(this);
            context.registerReceiver(headsetReceiver, new IntentFilter(StringTable.get(10018)));
        }
        // Poll for permission changes after an initial delay of one second
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && pollTimer == null) {
            // A daemon timer. The first check runs after 1000 ms and then every 5000 ms; routes
            // are rebuilt only when the grant changes.
            pollTimer = new Timer(true);
            //Update the routes whenever the permission state has changed
            final long FIVE_SECONDS = 1000 * 5;
            pollTimer.scheduleAtFixedRate( new TimerTask() {
                @Override
                public void run() {
                    if (permissionGranted != hasAudioPermission()) {
                        updateAudioRoutes();
                    }
                }
            }, 1000, FIVE_SECONDS);
        }

        class RouteRefreshTask implements Runnable {
            @Override
            public void run() {
                // Resetting first means earlier failed checks do not count against the new
                // session.
                resetRetryCount();
                updateAudioRoutes();
            }
        }
        //Refresh the routes on a separate thread
        new Thread(new RouteRefreshTask()).start();

        //Listen for communication device changes
        registerCommDeviceListener();
    }

    public void setAudioMode(VxaAudioProcessingMode vxaProcessingMode) {
        final String TAG = StringTable.get(10019);
        int mode;
        if (VxaAudioProcessingMode.Normal.equals(vxaProcessingMode)) {
            mode = AudioManager.MODE_NORMAL;
        } else if (VxaAudioProcessingMode.Voice.equals(vxaProcessingMode)) {
            mode = AudioManager.MODE_IN_COMMUNICATION;
        } else {
            Log.e(TAG, StringTable.get(10020));
            // An unrecognized mode changes nothing, not even the monitor's mode.
            return;
        }
        if (routeMonitor != null) {
            routeMonitor.setMode(mode);
        }
        // The AudioManager mode is written only when it differs.
        if (audioManager.getMode() != mode) {
            audioManager.setMode(mode);
        }
    }

    void initialize(Context context) {
        // Every other method depends on context and audioManager being set here.
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(StringTable.get(10029));
        // Seeds the state that the poll timer compares against.
        permissionGranted = hasAudioPermission();
        if (permissionGranted) {
            //POST: has audio permission
            scoController = new BluetoothScoController(this.context);
        }
        configureSpeakerphoneDownmix();
    }
}
