/*
 * Exercises the AudioBridge singleton under Robolectric in the way the SDK's native side calls it,
 * with a shadowed AudioManager. setUp seeds the output and communication devices before
 * initializing the bridge, and tearDown removes both listener kinds. The tests then read what the
 * bridge passed to androidsdk: the route lists it reported, the recorder on/off flag and the count
 * of recoveries. Route reports and recoveries arrive asynchronously, so the tests poll for them
 * with a timeout instead of asserting at once.
 */
package app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Looper;

import com.lanrodex.sdk.jni.VxaAudioProcessingMode;
import com.lanrodex.sdk.jni.VxaRenderRoute;
import com.lanrodex.sdk.jni.androidsdk;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioManager;

import strings.StringTable;

/** V6: audio routes, called as the SDK's native side calls AudioBridge. */
@RunWith(RobolectricTestRunner.class)
public class AudioBridgeTest {
    /**
     * One bridge instance is shared by every test, so registered listeners and other state carry
     * into the next test unless tearDown removes them.
     */
    private final AudioBridge bridge = AudioBridge.getInstance();
    private Application app;
    private AudioManager audio;
    private ShadowAudioManager shadow;
    /**
     * The speaker and SCO devices are kept as fields so that the same instances can be offered as
     * communication devices and later set as the active one.
     */
    private final AudioDeviceInfo speaker = device(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER);
    private final AudioDeviceInfo sco = device(AudioDeviceInfo.TYPE_BLUETOOTH_SCO);

    /**
     * Builds a device that carries only a type; the expected route lists below are derived from
     * these types.
     */
    private static AudioDeviceInfo device(int type) {
        return AudioDeviceInfoBuilder.newBuilder().setType(type).build();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        audio = app.getSystemService(AudioManager.class);
        shadow = shadowOf(audio);
        // The audio service's name is hidden: the platform is set to answer that placeholder name
        // with its audio manager (unset, the code gets no audio manager at all).
        shadowOf(app).setSystemService(StringTable.get(10029), audio);
        // Five outputs are seeded: speaker, wired headset, A2DP, SCO and an unknown type. The
        // first report lists only three routes, and no expected list ever contains the unknown
        // type.
        shadow.setOutputDevices(Arrays.asList(speaker, device(AudioDeviceInfo.TYPE_WIRED_HEADSET),
                device(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP), sco, device(AudioDeviceInfo.TYPE_UNKNOWN)));
        // Only the speaker and SCO are available as communication devices; SCO is the one later
        // set as active and read back.
        shadow.setAvailableCommunicationDevices(Arrays.asList(speaker, sco));
        // initialize runs last, so anything it reads at start already sees the registered service
        // and the seeded devices.
        bridge.initialize(app);
    }

    @After
    public void tearDown() {
        // Both listener kinds are removed because the singleton would otherwise still hold them in
        // the next test. Idling the main looper runs any posted callbacks before the next test
        // begins.
        bridge.unregisterAudioRouteChangeListeners();
        bridge.unregisterAudioInterruptionListener();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls every 20 ms for up to 5 s until the SDK holds more reports than before, then returns
     * the newest report. For example, before = 2 and a third report arriving returns
     * changes.get(2). If no report arrives in time, the assert fails.
     */
    private static List<VxaRenderRoute> nextReport(int before) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (androidsdk.routeChanges().size() <= before && System.currentTimeMillis() < end) Thread.sleep(20);
        List<List<VxaRenderRoute>> changes = androidsdk.routeChanges();
        assertTrue(changes.size() > before);
        return changes.get(changes.size() - 1);
    }

    @Test
    public void routesAreReportedAndTheChosenRouteApplied() throws Exception {
        assertEquals(Boolean.TRUE, androidsdk.downmixForSpeakerphone());
        // The count is taken before registering, so nextReport waits for the report that
        // registration itself produces.
        int reports = androidsdk.routeChanges().size();
        bridge.registerAudioRouteChangeListeners();
        // without the Bluetooth permission only A2DP of the Bluetooth routes is offered
        assertEquals(Arrays.asList(VxaRenderRoute.Speakerphone, VxaRenderRoute.Wired, VxaRenderRoute.BluetoothA2DP), nextReport(reports));

        // The permission name is hidden: the placeholder is granted. A new device reports again.
        shadowOf(app).grantPermissions(StringTable.get(9994));
        reports = androidsdk.routeChanges().size();
        // Adding the device with notify set to true, then idling the looper, delivers the
        // device-added callback. The new report now also holds SCO, since the permission was
        // granted, and USB from the added headset.
        shadow.addOutputDevice(device(AudioDeviceInfo.TYPE_USB_HEADSET), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(VxaRenderRoute.Speakerphone, VxaRenderRoute.Wired, VxaRenderRoute.BluetoothA2DP,
                VxaRenderRoute.BluetoothSCO, VxaRenderRoute.USB), nextReport(reports));

        // Voice mode puts the AudioManager into MODE_IN_COMMUNICATION, and Normal mode puts it
        // back to MODE_NORMAL.
        bridge.setAudioProcessingMode(VxaAudioProcessingMode.Voice);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        bridge.setAudioProcessingMode(VxaAudioProcessingMode.Normal);
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        // The route names matched against the SDK's routes are hidden placeholders of two tables,
        // which never match: no communication device is found for a route.
        assertFalse(bridge.setCommunicationDevice(VxaRenderRoute.Speakerphone));
        // Setting SCO directly on the AudioManager checks that getCommunicationDevice reads the
        // current device back and maps its type to BluetoothSCO.
        audio.setCommunicationDevice(sco);
        assertEquals(VxaRenderRoute.BluetoothSCO, bridge.getCommunicationDevice());
        assertEquals(35, bridge.getAndroidAPIVersion());
        assertFalse(bridge.connectBluetoothSco());

        // once unregistered, device changes are no longer reported
        bridge.unregisterAudioRouteChangeListeners();
        // After unregistering, adding an HDMI device and idling the looper must leave the report
        // count unchanged.
        reports = androidsdk.routeChanges().size();
        shadow.addOutputDevice(device(AudioDeviceInfo.TYPE_HDMI), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(reports, androidsdk.routeChanges().size());
    }

    @Test
    public void recordingConflictsSwitchTheRecorder() {
        bridge.registerAudioRouteChangeListeners();
        // The avoidance setting is global on the SDK side, so the finally block turns it off again
        // for the other tests.
        androidsdk.vxa_set_mobile_recording_conflicts_avoidance_enabled(true);
        try {
            // With two active recordings present, the bridge switches the SDK's recorder off; an
            // empty list switches it back on.
            shadow.setActiveRecordingConfigurations(Arrays.asList(shadow.createActiveRecordingConfiguration(1, 1, "a"),
                    shadow.createActiveRecordingConfiguration(2, 1, "b")), true);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Boolean.FALSE, androidsdk.audioRecorderEnabled());
            shadow.setActiveRecordingConfigurations(Arrays.asList(), true);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Boolean.TRUE, androidsdk.audioRecorderEnabled());
        } finally {
            androidsdk.vxa_set_mobile_recording_conflicts_avoidance_enabled(false);
        }
    }

    @Test
    public void interruptionMonitorRecoversWhenTheModeChangesBehindIt() throws Exception {
        // SCO as communication device keeps the speaker state as the monitor last set it (off)
        audio.setCommunicationDevice(sco);
        bridge.registerAudioInterruptionListener();
        shadowOf(Looper.getMainLooper()).idle();
        // A baseline count, so that the wait loop below can detect exactly one new recovery.
        int recoveries = androidsdk.recoveries();
        // Changing the mode behind the monitor must lead to one recovery within 6 s, polled every
        // 50 ms, and must put the mode back to MODE_NORMAL.
        audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
        long end = System.currentTimeMillis() + 6000;
        while (androidsdk.recoveries() == recoveries && System.currentTimeMillis() < end) Thread.sleep(50);
        assertEquals(recoveries + 1, androidsdk.recoveries());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());

        // with no communication device selected the checks go on
        audio.clearCommunicationDevice();
        // A second mode change, made after the communication device is cleared, must add exactly
        // one more recovery.
        audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
        end = System.currentTimeMillis() + 6000;
        while (androidsdk.recoveries() == recoveries + 1 && System.currentTimeMillis() < end) Thread.sleep(50);
        assertEquals(recoveries + 2, androidsdk.recoveries());
    }
}
