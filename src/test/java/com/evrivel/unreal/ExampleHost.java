package com.evrivel.unreal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.callaro.commonlibrary.GPPLocale;
import com.callaro.commonlibrary.GppCommon;
import com.callaro.commonlibrary.LocaleHelper;
import com.callaro.commonlibrary.mainFramework;
import com.callaro.dndm.AlarmReceiver;
import com.callaro.gppiap.GppGalaxyStorePurchase;
import com.callaro.gppiap.IGppPurchaseComplete;
import com.callaro.commonlibrary.login.AuthComplete;
import com.callaro.gpp.facebook.FacebookLogin;
import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.provider.FirebaseInitProvider;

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
        // the device's package manager records the store that installed the app
        shadowOf(main.getPackageManager()).setInstallSourceInfo(main.getPackageName(), "com.android.vending", "com.android.vending");
        print("install source", GppCommon.getInstallSource(main));
        print("country", GPPLocale.getCountryCode());
        print("language", GPPLocale.getLanguage());
        print("currency", LocaleHelper.getCurrencyCode(game) + " " + LocaleHelper.getCurrencySymbol(game));
        print("language-region", LocaleHelper.getLanguageID(game));
        // web: a custom tab with no custom tabs service installed answers at once
        com.callaro.gppwebview.GppWebViewHandler.openCustomTab("https://example.com", "Notice",
                (status, result) -> print("custom tab", status + " " + result));
        // the expansion-file alarm starts the download service
        game.sendBroadcast(new Intent(game, AlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        print("expansion-file alarm started", shadowOf(game.getApplication()).getNextStartedService().getComponent().getClassName());
        // stores: the Galaxy store, unpaid: no products known
        GppGalaxyStorePurchase galaxy = new GppGalaxyStorePurchase();
        galaxy.init(main, new StorePrinter());
        galaxy.getProducts(new String[] {"gem", "coin"});
        // sign-in: the new Google sign-in, with no credential provider on the device
        com.callaro.gppgooglesignin.GppGoogleSignIn.getInstance().init("example-client-id", new com.callaro.commonlibrary.login.AuthComplete() {
            public void OnInitCompleteReceived(String r) { print("google sign-in init", r); }
            public void OnLoginCompleteReceived(String r) { print("google sign-in login", r); }
            public void OnLogoutCompleteReceived(String r) { print("google sign-in logout", r); }
            public void OnSilentLoginCompleteReceived(String r) { print("google sign-in silent", r); }
        });
        // Facebook sign-in init (Android starts the SDK's init provider; Robolectric does not)
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.callaro.dndm.FacebookInitProvider");
        FacebookLogin.GetInstance().init(new AuthComplete() {
            public void OnInitCompleteReceived(String r) { print("facebook init", r); }
            public void OnLoginCompleteReceived(String r) { print("facebook login", r); }
            public void OnLogoutCompleteReceived(String r) { print("facebook logout", r); }
            public void OnSilentLoginCompleteReceived(String r) { print("facebook silent login", r); }
        });
        // push: the old push service, init and a token refresh
        refreshPushToken();
    }

    /** The engine's purchase callback: prints each store reply. */
    private static class StorePrinter implements IGppPurchaseComplete {
        public void initComplete(String r) { print("store init", r); }
        public void getCountryCodeComplete(String r) { print("store country", r); }
        public void getProductsComplete(String r) { print("store products", r); }
        public void getUnconsumedReceiptsComplete(String r) { print("store receipts", r); }
        public void purchaseComplete(String r) { print("store purchase", r); }
        public void externalPurhcaseComplete(String r) { print("store purchase update", r); }
        public void consumeComplete(String r) { print("store consume", r); }
    }

    /** Old push: init (the default app made at start is kept), then a token refresh (no Play services here: it reports the failure). */
    private static void refreshPushToken() throws InterruptedException {
        // Android starts the manifest's Firebase init provider with the app; Robolectric does not
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.callaro.dndm.firebaseinitprovider");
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
