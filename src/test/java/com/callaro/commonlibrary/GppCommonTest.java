/*
 * Tests GppCommon's device and identity helpers against a Robolectric GameActivity. The Android ID
 * is read from Settings.Secure under key g544, and the guest ID is built from that ID and the
 * current time. The tests also cover the OS info and device name strings, the hardware info JSON
 * with and without an activity, and the installer recorded in the package manager.
 */
package com.callaro.commonlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

import com.evrivel.unreal.GameActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings key, JSON keys and defaults are hidden strings: the tests use the placeholders the
 * string-table stand-in gives for them (G_2.a(544) is "g544", and so on).
 */
@RunWith(RobolectricTestRunner.class)
public class GppCommonTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    @Test
    public void androidIdIsReadFromSecureSettings() {
        Settings.Secure.putString(activity.getContentResolver(), "g544", "a1b2");
        assertEquals("a1b2", GppCommon.getAndroidID(activity));
        // A null activity still yields the value stored through the activity's resolver.
        assertEquals("a1b2", GppCommon.getAndroidID(null));
    }

    @Test
    public void androidIdFallsBackToDefaultWhenNothingIsStored() {
        // When nothing is stored under the key, the default g546 is returned.
        assertEquals("g546", GppCommon.getAndroidID(activity));
    }

    @Test
    public void guestIdJoinsAndroidIdAndTime() {
        Settings.Secure.putString(activity.getContentResolver(), "g544", "a1b2");
        long before = System.currentTimeMillis();
        // The guest ID splits on '#' into the Android ID and a millisecond time, which must fall
        // between the clock readings taken around the call.
        String[] parts = GppCommon.getGuestID(activity).split("#");
        assertEquals("a1b2", parts[0]);
        long millis = Long.parseLong(parts[1]);
        assertTrue(millis >= before && millis <= System.currentTimeMillis());
    }

    @Test
    public void guestIdIsTheDefaultForAnEmptyAndroidId() {
        Settings.Secure.putString(activity.getContentResolver(), "g544", "");
        // An empty stored ID makes the whole guest ID the default g562, with no '#' time part.
        assertEquals("g562", GppCommon.getGuestID(activity));
    }

    @Test
    public void osInfoAndDeviceName() {
        // The OS info puts two fixed strings before the release and the SDK level; for example,
        // release "14" and SDK 34 give "g54714g54834".
        assertEquals("g547" + Build.VERSION.RELEASE + "g548" + Build.VERSION.SDK_INT, GppCommon.getAndroidOSInfo());
        assertEquals(Build.MANUFACTURER + " " + Build.MODEL, GppCommon.getDeviceName());
    }

    @Test
    public void hardwareInfoWithoutActivityHasZeroMemory() throws Exception {
        // With a null activity, the Build fields are still filled in, while both memory values
        // (g554, g555) come back as 0.
        JSONObject info = new JSONObject(GppCommon.getDeviceHardwareInfo(null));
        assertEquals(Build.MODEL, info.getString("g549"));
        assertEquals(Build.MANUFACTURER, info.getString("g550"));
        assertEquals(Build.BRAND, info.getString("g551"));
        assertEquals(Build.BOARD, info.getString("g552"));
        assertEquals(Build.HARDWARE, info.getString("g553"));
        assertEquals(0, info.getLong("g554"));
        assertEquals(0, info.getLong("g555"));
    }

    @Test
    public void hardwareInfoWithActivityAsksForTheHiddenService() {
        // The memory service's name is hidden: the platform has no service under the placeholder.
        assertThrows(NullPointerException.class, () -> GppCommon.getDeviceHardwareInfo(activity));
    }

    @Test
    public void installSourceIsTheRecordedInstaller() throws Exception {
        // With no installer recorded, the default g564 is returned; once a store package is
        // recorded, that package name comes back.
        shadowOf(activity.getPackageManager()).setInstallSourceInfo(activity.getPackageName(), null, null);
        assertEquals("g564", GppCommon.getInstallSource(activity));
        shadowOf(activity.getPackageManager()).setInstallSourceInfo(activity.getPackageName(), "com.example.store", "com.example.store");
        assertEquals("com.example.store", GppCommon.getInstallSource(activity));
    }
}
