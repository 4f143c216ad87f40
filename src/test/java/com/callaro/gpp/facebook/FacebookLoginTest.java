/*
 * Tests FacebookLogin as the game calls it: init, then login or logout, with every report captured
 * by a Recorder and parsed as JSON. Each test starts with the SDK initialised through its
 * provider, the game activity created and no current token. A valid current token makes login
 * report at once. Otherwise login starts FacebookLoginActivity, which launches the SDK's
 * FacebookActivity for a result, and the answer helper plays that screen by returning a
 * LoginClient.Result built from the original request. The SDK's current token is static, so it is
 * cleared both before and after each test.
 */
package com.callaro.gpp.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.callaro.commonlibrary.login.AuthComplete;
import com.evrivel.unreal.GameActivity;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import strings.StringTable;

/** Facebook sign-in through FacebookLogin, as the engine calls it; results read from AuthComplete. */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {
    /**
     * Stores every report per callback kind in order, so tests can index the first, second and
     * third login reports.
     */
    static final class Recorder implements AuthComplete {
        final List<String> init = new ArrayList<>(), login = new ArrayList<>(), logout = new ArrayList<>();
        public void OnInitCompleteReceived(String r) { init.add(r); }
        public void OnLoginCompleteReceived(String r) { login.add(r); }
        public void OnLogoutCompleteReceived(String r) { logout.add(r); }
        public void OnSilentLoginCompleteReceived(String r) { }
    }

    private Activity game;
    private Recorder rec;
    private FacebookLogin facebook;

    @Before
    public void start() {
        // Android starts the SDK's init provider (manifest) with the app; Robolectric does not
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.callaro.dndm.FacebookInitProvider");
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The SDK keeps the current token across tests, so one set earlier would make login report
        // at once instead of opening the screen.
        AccessToken.Companion.setCurrentAccessToken(null);
        rec = new Recorder();
        facebook = FacebookLogin.GetInstance();
        // init reports synchronously: the first test reads rec.init.get(0) without idling the
        // looper.
        facebook.init(rec);
    }

    @After
    public void clearToken() {
        AccessToken.Companion.setCurrentAccessToken(null);
    }

    private static AccessToken token(String token, String user, Collection<String> permissions) {
        // 3,600,000 ms is one hour. The token expires an hour from now, its data access expires at
        // the same time, and it was last refreshed now; declined and expired permissions are null.
        Date later = new Date(System.currentTimeMillis() + 3_600_000L);
        return new AccessToken(token, FacebookSdk.getApplicationId(), user, permissions, null, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, later, new Date(), later);
    }

    private static JSONObject json(String s) throws Exception {
        return new JSONObject(s);
    }

    /** The login JSON: code, user id, token, message (FacebookCallbackData's keys). */
    private static void assertLogin(String s, int code, String user, String token, String message) throws Exception {
        JSONObject o = json(s);
        assertEquals(code, o.getInt(StringTable.get(82)));
        assertEquals(user, o.getString(StringTable.get(83)));
        assertEquals(token, o.getString(StringTable.get(84)));
        assertEquals(message, o.getString(StringTable.get(85)));
    }

    @Test
    public void initAndLoginWithValidTokenReportsItAtOnce() throws Exception {
        // Init reports code 0 with a fixed status text.
        JSONObject init = json(rec.init.get(0));
        assertEquals(0, init.getInt(StringTable.get(1349)));
        assertEquals(StringTable.get(1348), init.getString(StringTable.get(1350)));

        AccessToken.Companion.setCurrentAccessToken(token("token-1", "user-1", Collections.emptyList()));
        // With a current token that is still valid, login reports straight from it and starts no
        // activity, as the next line checks.
        facebook.login(null);
        assertLogin(rec.login.get(0), 0, "user-1", "token-1", StringTable.get(1353));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    /** No token and no Facebook app: the silent status check fails, so the interactive screen opens. */
    private ActivityController<FacebookLoginActivity> loginWithoutToken() {
        // Counting first lets the helper run several times in one test and still prove that no
        // report came before the screen opened.
        int reported = rec.login.size();
        facebook.login(null);
        shadowOf(Looper.getMainLooper()).idle();
        // The list is the failure message, so any unexpected report appears in the test output.
        assertEquals(rec.login.toString(), reported, rec.login.size());
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(FacebookLoginActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(FacebookLoginActivity.class, started).setup();
    }

    /** The SDK's login screen was launched: answers it as that screen would (a token grants what was asked). */
    private static void answer(FacebookLoginActivity screen, int resultCode, LoginClient.Result.Code code,
                               String token, String error) {
        // The request the screen sent is read back so the forged result refers to that exact
        // request.
        ShadowActivity.IntentForResult launched = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), launched.intent.getComponent().getClassName());
        LoginClient.Request request =
                launched.intent.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        Intent data = null;
        // A null code means no data intent, as a screen that was simply cancelled returns.
        if (code != null) {
            // The token grants exactly the permissions that were requested, under user "user-2";
            // cancels and errors carry no token.
            data = new Intent().putExtra(LoginFragment.RESULT_KEY, new LoginClient.Result(request, code,
                    token == null ? null : token(token, "user-2", request.getPermissions()), error, null));
        }
        shadowOf(screen).receiveResult(launched.intent, resultCode, data);
        // Idling delivers the report that the result triggers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void interactiveLoginReportsSuccess() throws Exception {
        FacebookLoginActivity screen = loginWithoutToken().get();
        answer(screen, Activity.RESULT_OK, LoginClient.Result.Code.SUCCESS, "token-2", null);
        // The user and token come from the token that answer built.
        assertLogin(rec.login.get(0), 0, "user-2", "token-2", StringTable.get(1336));
        assertTrue(screen.isFinishing());
        // A successful login also becomes the SDK's current token.
        assertEquals("token-2", AccessToken.Companion.getCurrentAccessToken().getToken());
    }

    @Test
    public void interactiveCancelAndErrorsReportMinus999() throws Exception {
        FacebookLoginActivity screen = loginWithoutToken().get();
        answer(screen, Activity.RESULT_CANCELED, null, null, null);
        String status = StringTable.get(1333);
        // On failure the user and token fields both hold the status text, and the message is entry
        // 2266 for a cancel.
        assertLogin(rec.login.get(0), -999, status, status, StringTable.get(2266));
        assertTrue(screen.isFinishing());

        // Each call opens a new screen, and its report lands at the next index in the login list.
        answer(loginWithoutToken().get(), Activity.RESULT_OK, LoginClient.Result.Code.ERROR, null, "denied");
        assertLogin(rec.login.get(1), -999, status, status, "denied");

        // an error without a message is still reported, its message the text "null"
        answer(loginWithoutToken().get(), Activity.RESULT_OK, LoginClient.Result.Code.ERROR, null, null);
        assertLogin(rec.login.get(2), -999, status, status, "null");
    }

    @Test
    public void logoutClearsTokenAndReports() throws Exception {
        AccessToken.Companion.setCurrentAccessToken(token("token-3", "user-3", Collections.emptyList()));
        // Logout is followed by idling the looper before its report is read.
        facebook.logout(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, json(rec.logout.get(0)).getInt(StringTable.get(1342)));
        assertNull(AccessToken.Companion.getCurrentAccessToken());
    }

    @Test
    public void appInstalledAndCustomTabsFollowThePackageManager() {
        // A fresh package manager has neither the app nor a custom-tabs service.
        assertFalse(FacebookLogin.isFacebookAppInstalled(game));
        assertFalse(FacebookLogin.canUseCustomTabs());

        // the package and service names are hidden strings: the platform answers to their placeholders
        PackageInfo app = new PackageInfo();
        app.packageName = StringTable.get(828);
        shadowOf(game.getPackageManager()).installPackage(app);
        // A null context is passed here, and the installed package is still found.
        assertTrue(FacebookLogin.isFacebookAppInstalled(null));

        ComponentName other = new ComponentName("other.browser", "other.browser.Tabs");
        shadowOf(game.getPackageManager()).addServiceIfNotPresent(other);
        shadowOf(game.getPackageManager()).addIntentFilterForService(other, new IntentFilter(StringTable.get(824)));
        // A custom-tabs service in another package does not count; only one in the package named
        // by entry 826 does.
        assertFalse(FacebookLogin.canUseCustomTabs());
        ComponentName tabs = new ComponentName(StringTable.get(826), StringTable.get(826) + ".Tabs");
        shadowOf(game.getPackageManager()).addServiceIfNotPresent(tabs);
        shadowOf(game.getPackageManager()).addIntentFilterForService(tabs, new IntentFilter(StringTable.get(824)));
        assertTrue(FacebookLogin.canUseCustomTabs());
    }
}
