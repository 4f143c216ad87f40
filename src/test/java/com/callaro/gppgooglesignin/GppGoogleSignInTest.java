/*
 * Drives GppGoogleSignIn the way the engine does: init with a client id and a SignInCallbacks
 * recorder, then login, with each reply read back as JSON. The platform CredentialManager is
 * shadowed, so each test decides what the credential service answers before calling login: by
 * default a no-credential error, otherwise the response or error it sets. Replies arrive through
 * callbacks, so login is followed by idling the main looper before the recorded reply is read.
 * Together the tests map init checks, provider errors and credential types to the response codes
 * the sign-in code reports.
 */
package com.callaro.gppgooglesignin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.credentials.Credential;
import android.credentials.GetCredentialException;
import android.credentials.GetCredentialResponse;
import android.os.Bundle;
import android.os.Looper;

import com.evrivel.unreal.GameActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The new Google sign-in (androidx.credentials + googleid) as the engine calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFrameworkCredentialManager.class)
public class GppGoogleSignInTest {
    /**
     * Bundle keys under which a Google ID credential carries the account id and the ID token; the
     * reply's model reads id and idToken from them.
     */
    private static final String ID = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID";
    private static final String TOKEN = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN";
    /**
     * Records init and login replies; a logout or silent-login callback throws, so any such call
     * fails the test.
     */
    private final SignInCallbacks engine = new SignInCallbacks();

    @Before
    public void startGame() {
        // The shadow's answer lives in static fields, so it is reset before each test; otherwise
        // one test's response would leak into the next, and reset restores the no-credential
        // error.
        ShadowFrameworkCredentialManager.reset();
        // Neither init nor login takes an Activity, so the game activity is started first for the
        // sign-in code to work from.
        Robolectric.buildActivity(GameActivity.class).setup();
    }

    private JSONObject login() throws Exception {
        // The recorder is shared by every login in a test, so it is cleared to let the size check
        // count only this call's reply.
        engine.login.clear();
        GppGoogleSignIn.getInstance().login();
        // Runs the callbacks queued on the main looper, so the answer has reached the recorder
        // before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, engine.login.size());
        return new JSONObject(engine.login.get(0));
    }

    @Test
    public void initThenLogin_noCredentialProviderOnDevice() throws Exception {
        GppGoogleSignIn.getInstance().init("client-id", engine);
        // Matched as an exact string: a non-empty client id gives code 0 under the key f2960.
        assertEquals("{\"f2960\":0,\"f2961\":\"f2962\"}", engine.init.get(0));
        // With no response set, the shadow answers a no-credential error, which login reports as
        // -912.
        assertEquals(-912, login().getInt("responseCode"));
    }

    @Test
    public void loginWithGoogleIdToken_reportsIdAndToken() throws Exception {
        GppGoogleSignIn.getInstance().init("client-id", engine);
        Bundle data = new Bundle();
        data.putString(ID, "player@example.org");
        data.putString(TOKEN, "id-token-1");
        // the credential type the code accepts is hidden (entry 2952): its placeholder is the type
        ShadowFrameworkCredentialManager.response = new GetCredentialResponse(new Credential("f2952", data));
        // The credential type f2952 is accepted, so login answers code 0 with message f2953 and a
        // model built from the bundle.
        JSONObject json = login();
        assertEquals(0, json.getInt("responseCode"));
        assertEquals("f2953", json.getString("responseMessage"));
        JSONObject model = json.getJSONObject("responseObject");
        assertEquals("player@example.org", model.getString("id"));
        assertEquals("id-token-1", model.getString("idToken"));
    }

    @Test
    public void emptyClientId_isConfigurationErrorAtInitAndLogin() throws Exception {
        // An empty client id answers -914 at init and again at login; the shadow's default error
        // would give -912, so the client-id check comes before any credential answer.
        GppGoogleSignIn.getInstance().init("", engine);
        assertEquals(-914, new JSONObject(engine.init.get(0)).getInt("responseCode"));
        assertEquals(-914, login().getInt("responseCode"));
    }

    @Test
    public void providerErrorsAndUnexpectedCredentials_mapToCodes() throws Exception {
        GppGoogleSignIn.getInstance().init("client-id", engine);
        // User-canceled maps to -911 and interrupted to -915; unknown maps to -916 and passes the
        // exception's message through as responseMessage.
        ShadowFrameworkCredentialManager.error = new GetCredentialException(GetCredentialException.TYPE_USER_CANCELED, "back");
        assertEquals(-911, login().getInt("responseCode"));
        ShadowFrameworkCredentialManager.error = new GetCredentialException(GetCredentialException.TYPE_INTERRUPTED, "x");
        assertEquals(-915, login().getInt("responseCode"));
        ShadowFrameworkCredentialManager.error = new GetCredentialException(GetCredentialException.TYPE_UNKNOWN, "provider broke");
        JSONObject general = login();
        assertEquals(-916, general.getInt("responseCode"));
        assertEquals("provider broke", general.getString("responseMessage"));

        // A successful answer whose credential type is not f2952 gives -918.
        ShadowFrameworkCredentialManager.response = new GetCredentialResponse(new Credential("other-type", new Bundle()));
        assertEquals(-918, login().getInt("responseCode"));
        // The accepted type with an empty bundle, lacking id and token, gives -917.
        ShadowFrameworkCredentialManager.response = new GetCredentialResponse(new Credential("f2952", new Bundle()));
        assertEquals(-917, login().getInt("responseCode"));
    }
}
