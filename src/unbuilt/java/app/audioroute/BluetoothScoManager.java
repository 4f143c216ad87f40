/*
 * Wraps Bluetooth headset and SCO state for the audio route code. The constructor asks the default
 * adapter for the headset profile proxy. The proxy arrives asynchronously through the service
 * listener and is held in headsetProfile until the service disconnects; until then
 * isHeadsetAudioConnected reports false. isScoOnAndHeadsetConnected combines the AudioManager SCO
 * flag with that headset check, and startSco and stopSco use these to confirm each attempt. The
 * start and stop loops act only below API 31 and block the calling thread between attempts.
 */
package app.audioroute;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import fidwow.StringTable;

class BluetoothScoManager
{
    /**
     * Used for permission checks, for the profile proxy request and for fetching the AudioManager
     * on each call.
     */
    private Context context;
    /**
     * Set from the listener's callbacks and read by the checks; null means there is no proxy yet
     * or the service disconnected.
     */
    private BluetoothHeadset headsetProfile = null;
    private BluetoothProfile.ServiceListener profileListener = null;
    private BluetoothAdapter bluetoothAdapter = null;
    
    
    /**
     * startSco returns only STARTED or FAILED_TO_START; the other values are not produced in this
     * class.
     */
    enum BluetoothScoState{    STARTING,    FAILED_TO_START,    STARTED,    STOPPED}
    
    BluetoothScoManager(Context context)
    {
        this.context = context;
        requestHeadsetProfile();
    }
    
    private String getHeadsetPermission()
    {
        // The permission string differs between API 31 and above and lower levels.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)?StringTable.get( 302):StringTable.get( 303);
    }

    /********************************************************************************************************************
     * Requests the headset profile proxy and keeps it while the service is connected.
     ********************************************************************************************************************/
    private void requestHeadsetProfile()
    {
        profileListener = new BluetoothProfile.ServiceListener()
        {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy)
            {
                if (profile == BluetoothProfile.HEADSET)
                {
                    Log.i(StringTable.get( 2156), StringTable.get( 2157));
                    headsetProfile = (BluetoothHeadset) proxy;
                }
            }
            
            @Override
            public void onServiceDisconnected(int profile)
            {
                if (profile == BluetoothProfile.HEADSET)
                {
                    headsetProfile = null;
                    Log.i(StringTable.get( 2158), StringTable.get( 2159));
                }
            }
        };
        
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter the proxy is never requested, so the headset checks always report false.
        if (bluetoothAdapter != null) { bluetoothAdapter.getProfileProxy(context, profileListener, BluetoothProfile.HEADSET); }
    }
    
    /********************************************************************************************************************
     * Returns true if a connected headset has an active audio connection. Requires the Bluetooth permission.
     ********************************************************************************************************************/
    public boolean isHeadsetAudioConnected()
    {
        if((headsetProfile==null) || (context==null)) { return false; }
        
        try
        {
            // Checked on every call, so a permission revoked later makes this return false instead
            // of querying the profile.
            if(context.checkCallingOrSelfPermission(getHeadsetPermission())!=PackageManager.PERMISSION_GRANTED) { return false; }
            
            for(BluetoothDevice device : headsetProfile.getConnectedDevices())
            {
                boolean audioConnected = headsetProfile.isAudioConnected(device);
                // The first connected device with an audio connection ends the search; an empty
                // device list gives false.
                if(device!=null && audioConnected) { return true; }
            }
        }
        catch(Exception e) { Log.e(StringTable.get( 304), StringTable.get( 305), e); }
        
        return false;
    }
    
    /********************************************************************************************************************
     * Check if Bluetooth SCO is on and a headset has an audio connection.
     ********************************************************************************************************************/
    public boolean isScoOnAndHeadsetConnected()
    {
        AudioManager audioMgr = (AudioManager) context.getSystemService(StringTable.get(306));
        // Short-circuits: the headset profile is queried only when the AudioManager reports SCO
        // on.
        return audioMgr.isBluetoothScoOn() && isHeadsetAudioConnected();
    }
    
    /********************************************************************************************************************
     * Tries to start Bluetooth SCO below API 31, up to 4 attempts.
     ********************************************************************************************************************/
    public BluetoothScoState startSco()
    {
        // On API 31 and above SCO is not started here, and FAILED_TO_START is returned at once.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { return BluetoothScoState.FAILED_TO_START; }
        
        AudioManager audioMgr = (AudioManager) context.getSystemService(StringTable.get(307));
        // If SCO is unavailable off call, no attempt is made.
        if(!audioMgr.isBluetoothScoAvailableOffCall())
        {
            Log.e(StringTable.get( 308), StringTable.get( 309));
            return BluetoothScoState.FAILED_TO_START;
        }
        else { Log.i(StringTable.get( 308), StringTable.get( 310)); }
        
        // i goes 0 to 3, giving 4 attempts with 1 s each, so the caller can block for about 4 s.
        // An interrupted sleep is logged, keeps the interrupt for the caller and ends the attempts.
        int MAXITRATION = 3;
        int i=0;
        do
        {
            // Both the start request and the SCO flag are reissued on every attempt, and success
            // is checked only after the wait.
            audioMgr.startBluetoothSco();
            audioMgr.setBluetoothScoOn(true);
            
            try { Thread.sleep(1000); }
            catch (InterruptedException e) { Log.e(StringTable.get( 308), StringTable.get( 311), e); Thread.currentThread().interrupt(); break; }
            
            if(isScoOnAndHeadsetConnected())
            {
                Log.i(StringTable.get( 308), StringTable.get( 312));
                return BluetoothScoState.STARTED;
            }
            
        }while(++i <= MAXITRATION);
        
        // Reached after four failed attempts or an interrupted wait.
        Log.e(StringTable.get( 308), StringTable.get( 313) );
        return BluetoothScoState.FAILED_TO_START;
    }
    
    /********************************************************************************************************************
     * Tries to stop Bluetooth SCO below API 31, up to 4 attempts.
     ********************************************************************************************************************/
    public void stopSco()
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { return; }
        
        // Same four-attempt loop as startSco but with 300 ms waits, so it blocks for about 1.2 s
        // at most.
        int MAXITRATION = 3;
        int i=0;
        AudioManager audioMgr = (AudioManager) context.getSystemService(StringTable.get(315));
        
        do
        {
            audioMgr.stopBluetoothSco();
            audioMgr.setBluetoothScoOn(false);
            try { Thread.sleep(300); }
            catch (InterruptedException e) { Log.e(StringTable.get( 314), StringTable.get( 316), e); Thread.currentThread().interrupt(); break; }
            
            // Success needs both SCO off and no headset audio connection; without the headset
            // proxy the second part is always true.
            if(!audioMgr.isBluetoothScoOn() && !isHeadsetAudioConnected())
            {
                Log.i(StringTable.get( 314), StringTable.get( 317));
                return;
            }
            
        }while(++i <= MAXITRATION);
        
        // Reached when all attempts fail or a wait is interrupted; the caller gets no result
        // either way.
        Log.e(StringTable.get( 314), StringTable.get( 318));
    }
}
