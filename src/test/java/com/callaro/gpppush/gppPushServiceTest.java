package com.callaro.gpppush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import com.evrivel.unreal.GameActivity;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import strings.StringTable;

/** The old push service as the engine calls it; no Play services and no Firebase server here. */
@RunWith(RobolectricTestRunner.class)
public class gppPushServiceTest {
    private static final String API_KEY = "AIzaTestKeyTestKeyTestKeyTestKeyTestKey";
    private final List<String> results = new CopyOnWriteArrayList<>();
    private final IPushEventComplete listener = new IPushEventComplete() {
        @Override public void onTokenReceived(String token) { results.add("token " + token); }
        @Override public void onTokenRefreshed(String token) { results.add("refreshed " + token); }
        @Override public void onTokenDeleted(String message) { results.add("deleted " + message); }
        @Override public void onPermissionGranted(boolean isGranted) { results.add("granted " + isGranted); }
    };
    private final int sdk = Build.VERSION.SDK_INT;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // normal permissions, granted at install
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
        FirebaseApp.clearInstancesForTest(); // Firebase's and the service's statics outlive each test's application
        // the manifest's Firebase init provider, run at process start on a device
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.callaro.dndm.firebaseinitprovider");
        ReflectionHelpers.setStaticField(gppPushService.class, "instance", null);
        Robolectric.buildActivity(GameActivity.class).setup();
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    private gppPushService init() {
        gppPushService service = gppPushService.getInstance();
        service.initPushService("1:111:android:abc", "111", "demo-project", API_KEY, listener);
        return service;
    }

    private void waitForResult() throws InterruptedException {
        for (int i = 0; i < 600 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void initKeepsTheDefaultAppMadeAtStart() {
        init();
        // the init provider made it from strings.xml's settings; the keys are not applied
        assertEquals("placeholder-project", FirebaseApp.getInstance().getOptions().getProjectId());
    }

    @Test
    public void permissionBelowApi33IsGrantedAtOnce() {
        gppPushService service = init();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        service.getPushPermission();
        assertEquals(List.of("granted true"), results);
    }

    @Test
    public void permissionFromApi33AsksThroughPermissionActivity() {
        gppPushService service = init();
        service.getPushPermission();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(permissionActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(results.isEmpty());

        permissionActivity screen = Robolectric.buildActivity(permissionActivity.class, started).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(StringTable.get(1323), request.requestedPermissions[0]);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(List.of("granted false"), results);
        assertTrue(screen.isFinishing());

        shadowOf(app).grantPermissions(StringTable.get(10139));
        service.getPushPermission();
        assertEquals(List.of("granted false", "granted true"), results);
    }

    @Test
    public void pushTokenStopsAtTheNotificationService() {
        gppPushService service = init();
        // getSystemService gets the placeholder t10140, for which the platform has no service (null)
        assertThrows(NullPointerException.class, service::getPushToken);
    }

    @Test
    public void refreshTokenReportsTheFailedFetch() throws Exception {
        init().refreshToken();
        waitForResult();
        // the delete succeeds, the new token fails (no Play services): -999 and the fixed message
        assertEquals(List.of("refreshed {\"t10136\":-999,\"t10135\":\"t10137\"}"), results);
    }

    @Test
    public void deleteTokenReportsSuccess() throws Exception {
        init().deleteToken();
        waitForResult();
        assertEquals(List.of("deleted t10118"), results);
    }
}
