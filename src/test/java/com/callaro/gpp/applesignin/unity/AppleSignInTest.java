/*
 * Drives Apple sign-in end to end. Api.StartLogin makes the game start LoginHandlerActivity, which
 * starts the tab activity for a result, and the test builds each of these activities by hand
 * because Robolectric only records starts. Link intents are delivered to the tab activity, its
 * result is fed back to the handler, and the main looper is idled. The JSON that the handler
 * reports through the AuthComplete callback is then checked. The helpers must run in order:
 * installBrowser (optional), then startLogin, then building the tab, then handOn, because each one
 * reads fields or package-manager state that the one before it set.
 */
package com.callaro.gpp.applesignin.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Base64;

import com.callaro.applesignin.unity.AppleSignInCustomTabsActivity;
import com.callaro.applesignin.unity.AppleSignInResult;
import com.callaro.commonlibrary.login.AuthComplete;
import com.evrivel.unreal.GameActivity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import strings.StringTable;

/**
 * Apple sign-in through Api.StartLogin, as the engine calls it: LoginHandlerActivity starts
 * AppleSignInCustomTabsActivity, which opens the sign-in page in a custom tab; the test plays the
 * browser (it follows the page's link back) and hands the result on as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public class AppleSignInTest {
    /**
     * Collects each login report in arrival order; handOn expects exactly one.
     */
    private final List<String> results = new ArrayList<>();
    private Activity game;
    /**
     * Set by startLogin and read by handOn and the success test to pass the tab's result back.
     */
    private LoginHandlerActivity handler;
    /**
     * The handler's start request for the tab activity; its intent is reused both to build the tab
     * and to match the result to that request.
     */
    private ShadowActivity.IntentForResult tabRequest;

    @Before
    public void start() {
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    private void startLogin() {
        Api.StartLogin("client.id", "https://example.invalid/apple/redirect", new AuthComplete() {
            public void OnInitCompleteReceived(String r) { }
            public void OnLoginCompleteReceived(String r) { results.add(r); }
            public void OnLogoutCompleteReceived(String r) { }
            public void OnSilentLoginCompleteReceived(String r) { }
        });
        // StartLogin only records a start on the game activity, so the handler is built from that
        // recorded intent.
        Intent started = shadowOf(game).getNextStartedActivity();
        handler = Robolectric.buildActivity(LoginHandlerActivity.class, started).setup().get();
        // Setting up the handler makes it start the tab activity for a result, which is captured
        // here.
        tabRequest = shadowOf(handler).getNextStartedActivityForResult();
        assertEquals(AppleSignInCustomTabsActivity.class.getName(), tabRequest.intent.getComponent().getClassName());
    }

    /** A browser with a custom-tabs service. The query names are hidden strings: the platform answers to their placeholders. */
    private void installBrowser() {
        ShadowPackageManager pm = shadowOf(game.getPackageManager());
        ComponentName view = new ComponentName("test.browser", "test.browser.View");
        pm.addActivityIfNotPresent(view);
        IntentFilter viewFilter = new IntentFilter(StringTable.get(8128));
        viewFilter.addCategory(StringTable.get(8129));
        viewFilter.addDataScheme(StringTable.get(8130));
        pm.addIntentFilterForActivity(view, viewFilter);
        ComponentName service = new ComponentName("test.browser", "test.browser.Tabs");
        pm.addServiceIfNotPresent(service);
        // The service registration is what lets the tab activity open a custom tab here; the last
        // test skips this method and gets an error report instead.
        pm.addIntentFilterForService(service, new IntentFilter(StringTable.get(8136)));
    }

    /** The tab activity's result goes back to LoginHandlerActivity, whose report reaches the engine. */
    private JSONObject handOn(AppleSignInCustomTabsActivity tab) throws Exception {
        assertTrue(tab.isFinishing());
        // The request intent is passed with the tab's result so the handler's onActivityResult
        // sees the request it made.
        shadowOf(handler).receiveResult(tabRequest.intent, shadowOf(tab).getResultCode(), shadowOf(tab).getResultIntent());
        // Idling runs anything the handler posted to the main looper before the reports are
        // counted.
        shadowOf(game.getMainLooper()).idle();
        assertTrue(handler.isFinishing());
        // A second report here would mean the handler reported the same login twice.
        assertEquals(1, results.size());
        return new JSONObject(results.get(0));
    }

    /** Opens the sign-in page in the (installed) browser's custom tab; returns the page's link. */
    private ActivityController<AppleSignInCustomTabsActivity> openTab() {
        installBrowser();
        startLogin();
        // setup runs create, start and resume; with the browser installed the tab opens the
        // sign-in page, and the tests read that as its next started activity.
        return Robolectric.buildActivity(AppleSignInCustomTabsActivity.class, tabRequest.intent).setup();
    }

    /**
     * Returns the text between the first occurrence of marker entry 8171 and the first occurrence
     * of entry 8172. For a link shaped as prefix + from + X + to + rest it returns X. Both markers
     * must be present, with the second one after the first, or substring throws or returns the
     * wrong span.
     */
    private static String stateOf(String page) {
        String from = StringTable.get(8171), to = StringTable.get(8172);
        return page.substring(page.indexOf(from) + from.length(), page.indexOf(to));
    }

    @Test
    public void signInReportsCodeTokenAndUser() throws Exception {
        ActivityController<AppleSignInCustomTabsActivity> tab = openTab();
        Intent page = shadowOf(tab.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The state sent in the page link must be echoed in the return link, or the tab treats the
        // link as foreign, as the wrong-state test shows.
        String state = stateOf(page.getDataString());

        // The claims segment is a one-key JSON object encoded as UTF-8 and then as Base64 with
        // NO_WRAP, so it has no line breaks inside the token.
        String claims = Base64.encodeToString(new JSONObject().put(StringTable.get(8154), "apple-user")
                .toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        String dot = StringTable.get(8152);
        // Only the middle segment has content; the result must read "apple-user" from it, while
        // the header and signature are arbitrary text.
        String idToken = "header" + dot + claims + dot + "signature";
        // The link carries the echoed state, the authorization code and the token under three
        // separate query names.
        Uri link = Uri.parse("com.callaro.dndm://applesignin").buildUpon()
                .appendQueryParameter(StringTable.get(8147), state)
                .appendQueryParameter(StringTable.get(8148), "auth-code")
                .appendQueryParameter(StringTable.get(8149), idToken).build();
        Intent back = new Intent(Intent.ACTION_VIEW, link);
        // the manifest routes the link back to the sign-in activity
        assertEquals(AppleSignInCustomTabsActivity.class.getName(),
                game.getPackageManager().resolveActivity(back, 0).activityInfo.name);
        // newIntent hands the link to the activity that is already open, as a browser returning to
        // the app would.
        tab.newIntent(back);

        // the tab puts its result under hidden key 327, the handler reads hidden key 1464: one string
        // in the product, two placeholders here, so the result is handed on under the handler's key
        assertTrue(tab.get().isFinishing());
        Intent result = shadowOf(tab.get()).getResultIntent();
        // assertEquals on the next line depends on AppleSignInResult's equals comparing code,
        // token and user.
        AppleSignInResult signedIn = (AppleSignInResult) result.getSerializableExtra(StringTable.get(327));
        assertEquals(new AppleSignInResult("auth-code", idToken, "apple-user"), signedIn);
        shadowOf(handler).receiveResult(tabRequest.intent, shadowOf(tab.get()).getResultCode(),
                new Intent().putExtra(StringTable.get(1464), signedIn));
        // Idling lets the handler's report reach the callback before it is read.
        shadowOf(game.getMainLooper()).idle();
        assertTrue(handler.isFinishing());
        JSONObject json = new JSONObject(results.get(0));
        // Code 0 marks success; the other fields are the fixed status text, the code, the token
        // and the user read from the token's claims.
        assertEquals(0, json.getInt(StringTable.get(1452)));
        assertEquals(StringTable.get(1454), json.getString(StringTable.get(1453)));
        assertEquals("auth-code", json.getString(StringTable.get(1455)));
        assertEquals(idToken, json.getString(StringTable.get(1456)));
        assertEquals("apple-user", json.getString(StringTable.get(1457)));
    }

    @Test
    public void linkWithWrongStateOrNoTokenReportsError() throws Exception {
        ActivityController<AppleSignInCustomTabsActivity> tab = openTab();
        // A foreign state plus an error parameter and no code or token must be rejected, not taken
        // as a sign-in.
        tab.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("com.callaro.dndm://applesignin").buildUpon()
                .appendQueryParameter(StringTable.get(8147), "not-the-state")
                .appendQueryParameter(StringTable.get(8150), "user_cancelled_authorize").build()));
        JSONObject json = handOn(tab.get());
        // -999 is the error code shared by the failure tests in this class.
        assertEquals(-999, json.getInt(StringTable.get(1448)));
        // the error extra is written under one hidden key and read under another: the placeholders differ
        assertEquals(StringTable.get(1461) + "null", json.getString(StringTable.get(1449)));
    }

    @Test
    public void backButtonReportsCancel() throws Exception {
        AppleSignInCustomTabsActivity tab = openTab().get();
        // The click handler receives the content view as its argument, as a button click would
        // pass its view.
        tab.onBackButtonClick(tab.findViewById(android.R.id.content));
        JSONObject json = handOn(tab);
        assertEquals(-999, json.getInt(StringTable.get(1448)));
        assertEquals(StringTable.get(1460), json.getString(StringTable.get(1449)));
    }

    @Test
    public void noCustomTabsBrowserReportsErrorAndCanUseCustomTabsIsFalse() throws Exception {
        // Each test starts with an empty package manager, so no custom-tabs service exists yet.
        assertFalse(Api.canUseCustomTabs());
        startLogin();
        // With no browser installed, setup alone makes the tab activity finish with an error
        // result.
        AppleSignInCustomTabsActivity tab =
                Robolectric.buildActivity(AppleSignInCustomTabsActivity.class, tabRequest.intent).setup().get();
        JSONObject json = handOn(tab);
        assertEquals(-999, json.getInt(StringTable.get(1448)));
        // Only the prefix of the error message is fixed; the rest is not checked.
        assertTrue(json.getString(StringTable.get(1449)).startsWith(StringTable.get(1461)));

        // canUseCustomTabs turns true once a service is registered in the package named by entry
        // 7382 and answers entry 7380's action.
        ComponentName tabs = new ComponentName(StringTable.get(7382), StringTable.get(7382) + ".Tabs");
        shadowOf(game.getPackageManager()).addServiceIfNotPresent(tabs);
        shadowOf(game.getPackageManager()).addIntentFilterForService(tabs, new IntentFilter(StringTable.get(7380)));
        assertTrue(Api.canUseCustomTabs());
    }
}
