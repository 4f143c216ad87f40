/*
 * Checks analytics as the game calls it by listening to the measurement SDK for logged events.
 * Setup resets the static state left by Firebase and by the plug-in, runs the Firebase init
 * provider by acquiring and closing its client, creates the game activity and registers a
 * listener. The listener records only events whose names do not start with "_", formatted with
 * their level and channel parameters. Tests then poll with waitForEvent, because events reach the
 * listener asynchronously.
 */
package com.callaro.gppfirebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.evrivel.unreal.GameActivity;
import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.firebase.FirebaseApp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Analytics as the engine calls it; events are read back from the measurement SDK. */
@RunWith(RobolectricTestRunner.class)
public class GppFirebaseAnalyticsTest {
    /**
     * Written by the measurement listener and read by the test thread while it polls.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Activity game;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // normal permissions, granted at install
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
        FirebaseApp.clearInstancesForTest(); // Firebase's and the plug-in's statics outlive each test's application
        // Clearing the plug-in's static instance through reflection makes getInstance build a
        // fresh object in each test.
        ReflectionHelpers.setStaticField(GppFirebaseAnalytics.class, "instance", null);
        // the manifest's Firebase init provider, run at process start on a device
        app.getContentResolver().acquireContentProviderClient("com.callaro.dndm.firebaseinitprovider").close();
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        AppMeasurementSdk.getInstance(app).registerOnMeasurementEventListener(
                (origin, name, params, time) -> {
                    if (!name.startsWith("_")) // not Analytics' own (_vs, ...)
                        events.add(name + " level=" + params.get("level") + " channel=" + params.get("channel"));
                });
    }

    private void waitForEvent() throws InterruptedException {
        // Polls at most 600 times, 50 ms apart, so about 30 seconds in all; it stops as soon as
        // one event has been recorded.
        for (int i = 0; i < 600 && events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void eventCarriesItsValuesAsTextAndTheCommonParameter() throws Exception {
        GppFirebaseAnalytics analytics = GppFirebaseAnalytics.getInstance();
        analytics.init(game);
        analytics.setUserId("player-7");
        analytics.setUserProperty("tier", "gold");
        analytics.addCommonEventParameters("channel", "store");
        analytics.sendEvent("level_up", "{\"level\":3}");
        waitForEvent();
        // The user id and user property produce no recorded event, the JSON level arrives as a
        // parameter, and the common channel parameter is added to the event.
        assertEquals(List.of("level_up level=3 channel=store"), events);
    }

    @Test
    public void beforeInitEventsGoThroughTheRegisteredActivity() throws Exception {
        // init is never called, so the event is sent through the activity created in setUp.
        GppFirebaseAnalytics analytics = GppFirebaseAnalytics.getInstance();
        analytics.setUserProperty("tier", "gold");
        // Malformed JSON throws at the call and nothing is logged, so exactly one event is
        // recorded later.
        assertThrows(JSONException.class, () -> analytics.sendEvent("bad", "not json"));
        analytics.sendEvent("start", "{\"level\":1}");
        waitForEvent();
        assertEquals(1, events.size());
        // Only the start of the text is checked, because no common parameter was added in this
        // test.
        assertTrue(events.get(0).startsWith("start level=1 "));
    }
}
