package com.evrivel.unreal;

import android.app.Activity;

import com.callaro.commonlibrary.GPPLocale;
import com.callaro.commonlibrary.GppCommon;
import com.callaro.commonlibrary.LocaleHelper;
import com.callaro.commonlibrary.mainFramework;
import com.callaro.commonlibrary.login.AuthComplete;
import com.callaro.gpp.facebook.FacebookLogin;
import com.facebook.internal.FacebookInitProvider;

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
        // issue 6: Facebook sign-in init (Android starts the SDK's init provider; Robolectric does not)
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.callaro.dndm.FacebookInitProvider");
        FacebookLogin.GetInstance().init(new AuthComplete() {
            public void OnInitCompleteReceived(String r) { print("facebook init", r); }
            public void OnLoginCompleteReceived(String r) { print("facebook login", r); }
            public void OnLogoutCompleteReceived(String r) { print("facebook logout", r); }
            public void OnSilentLoginCompleteReceived(String r) { print("facebook silent login", r); }
        });
    }

    private static void print(String what, String result) {
        System.out.println("[ExampleHost] " + what + ": " + result);
    }
}
