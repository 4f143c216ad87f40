package com.evrivel.unreal;

import android.app.Activity;

import com.callaro.commonlibrary.GPPLocale;
import com.callaro.commonlibrary.GppCommon;
import com.callaro.commonlibrary.LocaleHelper;
import com.callaro.commonlibrary.mainFramework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The engine's part, played by hand: starts the GameActivity stand-in (which registers itself with
 * mainFramework, as the engine does), calls the plug-ins' entry points and prints what comes back.
 * Not a test: run it with `mvn test -Dtest=ExampleHost`.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    @Test
    public void run() throws Exception {
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        Activity main = mainFramework.Companion.getMainActivity();
        print("registered activity", main.getClass().getName());
        print("android id", GppCommon.getAndroidID(main));
        print("os", GppCommon.getAndroidOSInfo());
        print("hardware", GppCommon.getDeviceHardwareInfo(null));
        print("device", GppCommon.getDeviceName());
        print("guest id", GppCommon.getGuestID(main));
        print("install source", GppCommon.getInstallSource(main));
        print("country", GPPLocale.getCountryCode());
        print("language", GPPLocale.getLanguage());
        print("currency", LocaleHelper.getCurrencyCode(game) + " " + LocaleHelper.getCurrencySymbol(game));
        print("language-region", LocaleHelper.getLanguageID(game));
        refreshPushToken();
    }

    /** Old push: init from keys, then a token refresh (no Play services here: it reports the failure). */
    private static void refreshPushToken() throws InterruptedException {
        String[] refreshed = new String[1];
        com.callaro.gpppush.gppPushService push = com.callaro.gpppush.gppPushService.getInstance();
        push.initPushService("1:111:android:abc", "111", "demo-project", "AIzaTestKeyTestKeyTestKeyTestKeyTestKey",
                new com.callaro.gpppush.IPushEventComplete() {
                    @Override public void onTokenReceived(String token) { }
                    @Override public void onTokenRefreshed(String token) { refreshed[0] = token; }
                    @Override public void onTokenDeleted(String message) { }
                    @Override public void onPermissionGranted(boolean isGranted) { }
                });
        push.refreshToken();
        for (int i = 0; i < 600 && refreshed[0] == null; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        print("push token refresh", refreshed[0]);
    }

    private static void print(String what, String result) {
        System.out.println("[ExampleHost] " + what + ": " + result);
    }
}
