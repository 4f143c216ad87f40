/*
 * Tests Play Games sign-in through GppGPGS's two init forms and its login. The shadow config makes
 * the availability check report an up-to-date Play services app, and instrumentedPackages lets
 * that shadow replace the library class. PlayGames.signInForTest sets the player and auth code
 * that the sign-in check will return, and signOut clears them after each test. Results arrive on
 * the SignInCallbacks init and login lists only after the main looper is idled, except the
 * timeout, which the test forces by keeping the looper busy.
 */
package com.callaro.gppgoogleplaygames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.callaro.gppgooglesignin.SignInCallbacks;
import com.evrivel.unreal.GameActivity;
import com.google.android.gms.games.PlayGames;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Play Games sign-in (Play Games v2 stand-in: nobody signed in unless a test signs a player in). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesAvailable.class, instrumentedPackages = "com.google.android.gms.common")
public class GppGPGSTest {
    private final SignInCallbacks engine = new SignInCallbacks();
    private Activity game;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    @After
    public void signOut() {
        // Clears the signed-in player so the next test starts with nobody signed in.
        PlayGames.signInForTest(null, null);
    }

    private static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initAndLogin_signedInPlayer_reportTokenAndPlayerId() throws Exception {
        // The player id comes from the supplier and the auth code is returned as the access token
        // in the reports.
        PlayGames.signInForTest(() -> "player-1", "auth-code-1");
        GppGPGS.getInstance().init("client-id", engine);
        idle();
        JSONObject init = json(engine.init.get(0));
        assertEquals(0, init.getInt("responseCode"));
        assertEquals("f9910", init.getString("responseMessage"));
        assertEquals("auth-code-1", init.getJSONObject("responseObject").getString("accessToken"));
        assertEquals("player-1", init.getJSONObject("responseObject").getString("playerId"));

        GppGPGS.getInstance().login();
        idle();
        JSONObject login = json(engine.login.get(0));
        assertEquals(0, login.getInt("responseCode"));
        assertEquals("f9888", login.getString("responseMessage"));
        assertEquals("player-1", login.getJSONObject("responseObject").getString("playerId"));
        // Login does not add a second init report.
        assertEquals(1, engine.init.size());
    }

    @Test
    public void init_notSignedIn_eachFormReportsItsOwnWay() throws Exception {
        GppGPGS.getInstance().init("client-id", engine);
        idle();
        // The form without an activity reports a fixed JSON text, compared here as a whole string.
        assertEquals("{\"f9901\":0,\"f9902\":\"f9903\"}", engine.init.get(0));
        GppGPGS.getInstance().init(game, "client-id", engine);
        idle();
        // The form with an activity reports -903 when nobody is signed in.
        assertEquals(-903, json(engine.init.get(1)).getInt("responseCode"));
    }

    @Test
    public void login_notAuthenticatedThenSignInFails_reportsNotAuthenticated() throws Exception {
        GppGPGS.getInstance().init(game, "client-id", engine);
        idle();
        // The init report is cleared so the next report can be read at index 0.
        engine.init.clear();
        GppGPGS.getInstance().login();
        idle();
        // A login that cannot authenticate reports on the init list, and nothing reaches the login
        // list.
        assertEquals(-901, json(engine.init.get(0)).getInt("responseCode"));
        assertEquals(0, engine.login.size());
    }

    @Test
    public void init_checkNotAnsweredInTime_reportsTimeOut() throws Exception {
        PlayGames.signInForTest(() -> "player-1", "auth-code-1");
        GppGPGS.getInstance().init(game, "client-id", engine);
        // Sleeping 1500 ms on the test thread keeps the main looper from running, so when it is
        // idled the timeout of -2 is reported first.
        Thread.sleep(1500); // the UI thread stays busy past the watchdog's second
        idle();
        assertEquals(-2, json(engine.init.get(0)).getInt("responseCode"));
        // the late answer reports nothing more
        assertEquals(1, engine.init.size());
    }

    @Test
    public void isPC_followsThePcFeature() {
        // No system feature is set at first, so isPC is false until the feature is added.
        assertFalse(GppGPGS.getInstance().isPC(game));
        // the feature name is hidden (entry 9949): the platform answers for its placeholder
        shadowOf(game.getPackageManager()).setSystemFeature("f9949", true);
        assertTrue(GppGPGS.getInstance().isPC(game));
    }
}
