package com.callaro.gpppushservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import com.evrivel.unreal.GameActivity;
import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.firebase.FirebaseApp;

import fidwow.StringTable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** The new push service as the engine calls it; no Play services and no Firebase server here. */
@RunWith(RobolectricTestRunner.class)
public class GppFirebasePushTest {
    private static final String GRANTED = "{\"responseCode\":0,\"responseMessage\":\"f3613\",\"responseObject\":{\"granted\":true}}";
    private final List<String> results = new CopyOnWriteArrayList<>();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final IGppPushEventComplete listener = new IGppPushEventComplete() {
        @Override public void onPermissionGranted(String response) { results.add(response); }
        @Override public void onTokenReceived(String response) { results.add(response); }
    };
    private final int sdk = Build.VERSION.SDK_INT;
    private Application app;
    private Activity game;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // normal permissions, granted at install
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
        FirebaseApp.clearInstancesForTest(); // Firebase's and the plug-in's statics outlive each test's application
        ReflectionHelpers.setStaticField(GppFirebasePush.class, "instance", null);
        // the manifest's Firebase init provider, run at process start on a device
        app.getContentResolver().acquireContentProviderClient("com.callaro.dndm.firebaseinitprovider").close();
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        AppMeasurementSdk.getInstance(app).registerOnMeasurementEventListener(
                (origin, name, params, time) -> {
                    if (!name.startsWith("_")) events.add(name + " " + params.getString("k")); // not Analytics' own (_vs, ...)
                });
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    private GppFirebasePush init() {
        GppFirebasePush push = GppFirebasePush.getInstance();
        assertTrue(push.init(game, "AIzaTestKeyTestKeyTestKeyTestKeyTestKey", "demo-project", "1:111:android:abc", "https://db.invalid", listener));
        return push;
    }

    private static void waitFor(List<String> list, int size) throws InterruptedException {
        for (int i = 0; i < 600 && list.size() < size; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void initKeepsTheDefaultAppAndRunsOnce() {
        GppFirebasePush push = init();
        assertEquals("placeholder-project", FirebaseApp.getInstance().getOptions().getProjectId());
        assertFalse(push.init(game, "k", "other", "1:2:android:3", "u", listener));
    }

    @Test
    public void permissionBeforeInitAndBelowApi33() {
        GppFirebasePush push = GppFirebasePush.getInstance();
        assertFalse(push.getPushPermission());
        assertFalse(push.getPushToken());
        init();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        assertTrue(push.getPushPermission());
        assertEquals(List.of(GRANTED), results);
    }

    @Test
    public void permissionFromApi33AsksThroughGppPermissionActivity() {
        GppFirebasePush push = init();
        assertTrue(push.getPushPermission());
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(GppPermissionActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(results.isEmpty());

        GppPermissionActivity screen = Robolectric.buildActivity(GppPermissionActivity.class, started).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(StringTable.get(6603), request.requestedPermissions[0]);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(List.of("{\"responseCode\":0,\"responseMessage\":\"f3648\",\"responseObject\":{\"granted\":false}}"), results);
        assertTrue(screen.isFinishing());

        shadowOf(app).grantPermissions(StringTable.get(3614));
        assertTrue(push.getPushPermission());
        assertEquals(GRANTED, results.get(1));
    }

    @Test
    public void permissionStateAndRationale() {
        GppFirebasePush push = init();
        assertFalse(push.isPushPermissionGranted());
        assertTrue(push.isPushPermissionDenied());
        assertFalse(push.isShouldShowRequestPermissionRationale());
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(StringTable.get(3635), true);
        assertTrue(push.isShouldShowRequestPermissionRationale());
        shadowOf(app).grantPermissions(StringTable.get(3634), StringTable.get(3631));
        assertTrue(push.isPushPermissionGranted());
        assertFalse(push.isPushPermissionDenied());

        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        assertTrue(push.isPushPermissionGranted());
        assertFalse(push.isShouldShowRequestPermissionRationale());
        // getSystemService gets the placeholder f3632, for which the platform has no service (null)
        assertThrows(NullPointerException.class, push::isPushPermissionDenied);
    }

    @Test
    public void notificationSettingsOpenForThisApp() {
        assertTrue(init().presentNotificationSetting());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(StringTable.get(3637), intent.getAction());
        assertEquals(app.getPackageName(), intent.getStringExtra(StringTable.get(3638)));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
    }

    @Test
    public void pushTokenStopsAtTheNotificationService() {
        GppFirebasePush push = init();
        // getSystemService gets the placeholder f3617, for which the platform has no service (null)
        assertThrows(NullPointerException.class, push::getPushToken);
    }

    @Test
    public void sendEventLogsEachValueAsText() throws Exception {
        GppFirebasePush push = init();
        push.sendEvent("level_up", "{\"k\":{\"c\":2}}");
        waitFor(events, 1);
        assertEquals(List.of("level_up {\"c\":2}"), events);
        assertThrows(JSONException.class, () -> push.sendEvent("bad", "[1]"));
    }

    @Test
    public void receivedPushIsLoggedAsAnEvent() throws Exception {
        init();
        GppFirebasePushService service = Robolectric.buildService(GppFirebasePushService.class).create().get();
        Bundle extras = new Bundle();
        extras.putString("k", "v");
        service.handleIntent(new Intent("other").putExtras(extras)); // other actions are not logged
        service.handleIntent(new Intent(service.getACTION_REMOTE_INTENT()).putExtras(extras));
        waitFor(events, 1);
        assertEquals(List.of("f7273 v"), events); // the app is in the foreground here
    }

    @Test
    public void pushBroadcastReachesThePushService() throws Exception {
        init();
        // as Play services delivers a high-priority push to the manifest's Firebase receiver
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addFlags(Intent.FLAG_RECEIVER_FOREGROUND).putExtra("google.message_id", "m1").putExtra("k", "v");
        app.sendBroadcast(push);
        Intent started = null;
        for (int i = 0; i < 600 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
                if ("com.google.firebase.MESSAGING_EVENT".equals(next.getAction())) started = next; // not Analytics' own
            }
            Thread.sleep(50);
        }
        assertEquals(GppFirebasePushService.class.getName(), started.getComponent().getClassName());
        // the push waits in the library's queue; the started service takes it, handles it and stops
        GppFirebasePushService service = Robolectric.buildService(GppFirebasePushService.class, started)
                .create().startCommand(0, 1).get();
        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void activityFromANotificationSendsTheOpenedEvent() {
        GppFirebasePush.getInstance(); // registers the lifecycle callbacks
        Robolectric.buildActivity(GameActivity.class).setup(); // no extras: nothing sent
        Intent fromNotification = new Intent(app, GameActivity.class)
                .putExtra(StringTable.get(3120), "x").putExtra(StringTable.get(3121), "opened");
        // the event JSON is the extra between two hidden strings; with their placeholders
        // (f3122opened f3123) it is no JSON object: sendEvent's JSONException is caught and the
        // activity is created, with no event sent
        assertTrue(Robolectric.buildActivity(GameActivity.class, fromNotification).create().get() != null);
        assertTrue(events.isEmpty());
    }
}
