/*
 * Tracks whether a Bluetooth headset is carrying audio and, before Android S, turns the SCO link
 * on or off with retries. The headset profile proxy arrives asynchronously through a listener
 * registered at construction. Until it connects, or when the device has no adapter, every headset
 * check reports false. startSco and stopSco block the calling thread with sleeps between attempts
 * and confirm each attempt with the SCO flag and the headset check. From S on, they make no
 * attempt.
 */
package app.audio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import java.util.List;

import strings.StringTable;

class BluetoothScoController {
    /**
     * startSco reports only STARTED or FAILED_TO_START.
     */
    enum ScoState {
        STARTING,
        FAILED_TO_START,
        STARTED,
        STOPPED
    }

    private Context context = null;
    private BluetoothHeadset headset = null;
    private BluetoothProfile.ServiceListener serviceListener = null;
    private BluetoothAdapter adapter = null;

    BluetoothScoController(Context context) {
        this.context = context;
        initProfileProxy();
    }

    /**
     * The permission name differs from S onward, and both names come from the string table.
     */
    private String getRequiredPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return StringTable.get(9963);
        } else {
            return StringTable.get(9964);
        }
    }

    /**
     * headset is written by these callbacks and read by isHeadsetAudioConnected. A disconnect
     * clears it, so checks return false until the proxy connects again.
     */
    private void initProfileProxy() {
        serviceListener = new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                if (profile == BluetoothProfile.HEADSET) {
                    Log.i(StringTable.get(8348), StringTable.get(8349));
                    headset = (BluetoothHeadset)proxy;
                }
            }

            @Override
            public void onServiceDisconnected(int profile) {
                if (profile == BluetoothProfile.HEADSET) {
                    headset = null;
                    Log.i(StringTable.get(8350), StringTable.get(8351));
                }
            }
        };

        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.getProfileProxy(context, serviceListener, BluetoothProfile.HEADSET);
        }
    }

    /**
     * Returns true at the first connected device whose audio link is up. Any exception from the
     * permission check or the headset calls is logged and read as false.
     */
    public boolean isHeadsetAudioConnected() {
        if (headset != null && context != null) {
            try {
                int permission = context.checkCallingOrSelfPermission(this.getRequiredPermission());
                // Without the permission the headset is never queried.
                if (permission == PackageManager.PERMISSION_GRANTED) {
                    List<BluetoothDevice> connectedDevices = headset.getConnectedDevices();
                    for (BluetoothDevice device : connectedDevices) {
                        boolean audioConnected = headset.isAudioConnected(device);
                        if (device != null && audioConnected) {
                            return true;
                        }
                    }
                }
            } catch (Exception err) {
                Log.e(StringTable.get(9965), StringTable.get(9966), err);
            }
        }

        return false;
    }

    /**
     * Both the audio manager's SCO flag and a headset audio link must be up; either one alone
     * reads as off.
     */
    public boolean isScoOn() {
        AudioManager audioManager = (AudioManager)context.getSystemService(StringTable.get(9967));
        return audioManager.isBluetoothScoOn() && isHeadsetAudioConnected();
    }

    /**
     * Before S, up to four attempts run: attempts counts 1 to 4, and 4 <= 3 ends the loop, so a
     * failing start blocks for about four seconds. An interrupt leaves the loop, and the failure
     * is still logged and returned.
     */
    public ScoState startSco() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return ScoState.FAILED_TO_START;
        }

        AudioManager audioManager = (AudioManager)context.getSystemService(StringTable.get(9968));
        String TAG = StringTable.get(9969);
        // Without off-call SCO support, no attempt is made.
        if (!audioManager.isBluetoothScoAvailableOffCall()) {
            Log.e(TAG, StringTable.get(9970));
            return ScoState.FAILED_TO_START;
        }

        Log.i(TAG, StringTable.get(9971));
        int attempts = 0;
        do {
            attempts++;
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);

            try {
                // Gives the link time to come up before it is checked. An interrupt is kept for
                // the caller and ends the attempts.
                Thread.sleep(1000);
            } catch (InterruptedException err) {
                Log.e(TAG, StringTable.get(9972), err);
                Thread.currentThread().interrupt();
                break;
            }
            if (isScoOn()) {
                Log.i(TAG, StringTable.get(9973));
                return ScoState.STARTED;
            }
        } while (attempts <= 3);

        Log.e(TAG, StringTable.get(9974));
        return ScoState.FAILED_TO_START;
    }

    /**
     * Follows the pattern of startSco with up to four 300 ms waits, about 1.2 seconds at worst.
     * Success needs both the SCO flag and headset audio to be off. Nothing is returned, so a
     * failed stop is only logged.
     */
    public void stopSco() {
        String TAG = StringTable.get(9975);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return;
        }

        AudioManager audioManager = (AudioManager)context.getSystemService(StringTable.get(9976));
        int attempts = 0;
        do {
            attempts++;
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);

            try {
                Thread.sleep(300);
            } catch (InterruptedException err) {
                Log.e(TAG, StringTable.get(9977), err);
                Thread.currentThread().interrupt();
                break;
            }
            if (!audioManager.isBluetoothScoOn() && !isHeadsetAudioConnected()) {
                Log.i(TAG, StringTable.get(9978));
                return;
            }
        } while (attempts <= 3);

        Log.e(TAG, StringTable.get(9979));
    }
}
