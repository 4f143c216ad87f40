/*
 * Tests the older Google sign-in flow. Setup runs initGoogle and logInGoogle, builds
 * googleSignInIntent from the start that was recorded on the game, and captures the sign-in
 * request that the screen starts for a result. answer feeds a result back against that request and
 * idles the looper, and the SignInCallbacks login list then holds the report. Reports are compared
 * as the list's text, so the exact JSON and the number of reports are both checked at once.
 */
package com.callaro.gppgooglesignin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evrivel.unreal.GameActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.common.api.Status;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The old Google sign-in (play-services-auth). googleSignInIntent launches the library's
 * sign-in screen; with no Play services here the test answers as that screen would.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {
    private final SignInCallbacks engine = new SignInCallbacks();
    private Activity game;
    /**
     * Kept so a test can recreate the screen.
     */
    private ActivityController<googleSignInIntent> controller;
    private googleSignInIntent screen;
    /**
     * The request the screen started; answer matches results to it, and the retry test replaces it
     * with the second request.
     */
    private Intent signInIntent;

    @Before
    public void initAndLogIn() {
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        googleSignIn.GetInstance().initGoogle("client-id", engine);
        googleSignIn.GetInstance().logInGoogle();
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(googleSignInIntent.class.getName(), started.getComponent().getClassName());
        controller = Robolectric.buildActivity(googleSignInIntent.class, started).setup();
        screen = controller.get();
        // Setting up the screen makes it start the sign-in request, which is captured here.
        signInIntent = nextSignInIntent();
    }

    private Intent nextSignInIntent() {
        ShadowActivity.IntentForResult launched = shadowOf(screen).getNextStartedActivityForResult();
        // Returns null once no recorded start is left.
        return launched == null ? null : launched.intent;
    }

    private void answer(int resultCode, Intent data) {
        // The result is matched to the request intent, and idling delivers the report.
        shadowOf(screen).receiveResult(signInIntent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void login_signedInAccount_reportsServerAuthCode() throws Exception {
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity",
                signInIntent.getComponent().getClassName());
        // The account JSON carries the server auth code "auth-code-1", which the report must echo.
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"expirationTime\":\"9999999999\","
                + "\"grantedScopes\":[],\"obfuscatedIdentifier\":\"o1\",\"serverAuthCode\":\"auth-code-1\"}");
        answer(Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        // Code 0 and the auth code; the list text also proves that exactly one report was made.
        assertEquals("[{\"t5258\":0,\"t5257\":\"auth-code-1\"}]", engine.login.toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void login_failedStatus_reportsStatusCodeAndMessage() {
        answer(Activity.RESULT_OK, new Intent().putExtra("googleSignInStatus", new Status(12501, "cancelled")));
        // A failed status reports its code, and its text is the code followed by ": " and the
        // status message.
        assertEquals("[{\"t5258\":12501,\"t5257\":\"12501: cancelled\"}]", engine.login.toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void login_cancelled_reportsResultCode() {
        answer(Activity.RESULT_CANCELED, null);
        // RESULT_CANCELED is 0, so the cancel report holds 0 both as a number and as the text "0".
        assertEquals("[{\"t5263\":0,\"t5264\":\"0\"}]", engine.login.toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void login_recreatedScreen_startsNoSecondRequest() {
        // Drains every recorded start so that only starts made after the recreate are seen.
        while (nextSignInIntent() != null) { }
        controller.recreate();
        // The recreated screen starts no second sign-in request.
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
    }

    @Test
    public void login_status12502_retriesOnceThenReports() {
        Intent busy = new Intent().putExtra("googleSignInStatus", new Status(12502));
        // The first 12502 status is not reported; instead the screen starts the request again.
        answer(Activity.RESULT_CANCELED, busy);
        assertEquals(0, engine.login.size());
        signInIntent = nextSignInIntent();
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity",
                signInIntent.getComponent().getClassName());
        answer(Activity.RESULT_CANCELED, busy);
        // The second 12502 is reported the same way as a plain cancel, so only one retry is made.
        assertEquals("[{\"t5263\":0,\"t5264\":\"0\"}]", engine.login.toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void logout_clearsTheSignedInAccount() throws Exception {
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"expirationTime\":\"9999999999\","
                + "\"grantedScopes\":[],\"obfuscatedIdentifier\":\"o2\",\"id\":\"user-2\"}");
        // stored as the library's sign-in screen stores a signed-in account (zbn: its shrunk account store)
        zbn.zbc(game).zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, account);
        assertEquals("user-2", GoogleSignIn.getLastSignedInAccount(game).getId());
        // After logout the library has no last signed-in account.
        googleSignIn.GetInstance().logOutGoogle();
        assertNull(GoogleSignIn.getLastSignedInAccount(game));
    }
}
