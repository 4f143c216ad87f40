package com.callaro.gppwebview;

import static com.callaro.gppwebview.WebTestSupport.installBrowser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.evrivel.unreal.GameActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import fidwow.StringTable;
import strings.StringDecoder;

/** Full-screen web view and custom tab: GppWebViewActivity and GppCustomTabActivity as the handler starts them. */
@RunWith(RobolectricTestRunner.class)
public class GppWebActivitiesTest {
    private static final String PAGE = "https://example.com/login";
    private static final String CALLBACK = "com.callaro.dndm.callback://done";
    private GameActivity game;
    private final WebTestSupport.Recorder listener = new WebTestSupport.Recorder();

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        GppWebViewHandler.Companion.setWebViewComplete(null);
    }

    private Intent startedForResult() {
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(200, started.requestCode);
        shadowOf(game).getNextStartedActivity(); // the same start, from the other list
        return started.intent;
    }

    @Test
    public void openWebView_startsActivityThatReports() throws Exception {
        String json = new JSONObject().put(StringTable.get(502), PAGE).toString();
        GppWebViewHandler.openWebView(json, listener);
        Intent started = startedForResult();
        assertEquals(GppWebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(json, started.getStringExtra(strings.StringTable.get(2901)));

        GppWebViewActivity web = Robolectric.buildActivity(GppWebViewActivity.class, started).setup().get();
        // The handler files the JSON under t2901 and the activity reads f6932: the stand-ins give two
        // names, so no data arrives and the activity reports its error and closes (what the code gives).
        assertEquals(StringTable.get(6930), listener.status());
        assertEquals(StringTable.get(6947) + null, listener.result());
        assertTrue(web.isFinishing());
    }

    @Test
    public void closeButton_reportsClose() throws Exception {
        String json = new JSONObject().put(StringTable.get(502), PAGE).toString();
        GppWebViewHandler.openWebView(json, listener);
        Intent started = startedForResult();
        // The activity reads its data under f6932, the handler wrote t2901: copied to the key it reads.
        started.putExtra(StringTable.get(6932), started.getStringExtra(strings.StringTable.get(2901)));
        GppWebViewActivity web = Robolectric.buildActivity(GppWebViewActivity.class, started).setup().get();

        assertTrue(web.findViewById(R.id.webview_close_button).performClick());
        assertEquals(StringTable.get(6928), listener.status());
        assertEquals(StringTable.get(6929), listener.result());
    }

    @Test
    public void badJsonAndUrlOfOtherProtocol_areReported() throws Exception {
        GppWebViewHandler.Companion.setWebViewComplete(listener);
        Intent bad = new Intent(game, GppWebViewActivity.class).putExtra(StringTable.get(6932), "{not json");
        Robolectric.buildActivity(GppWebViewActivity.class, bad).setup();
        assertEquals(StringTable.get(6930), listener.status());
        assertTrue(listener.result().startsWith(StringTable.get(6947)));

        // The accepted protocols are hidden strings: https is not their placeholder, so the URL is refused.
        String json = new JSONObject().put(StringTable.get(502), PAGE).toString();
        Intent other = new Intent(game, GppWebViewActivity.class).putExtra(StringTable.get(6932), json);
        GppWebViewActivity web = Robolectric.buildActivity(GppWebViewActivity.class, other).setup().get();
        assertEquals(StringTable.get(6930), listener.status());
        assertEquals(StringTable.get(6946), listener.result());
        assertTrue(web.isFinishing());
    }

    @Test
    public void openCustomTab_startsActivityOrReportsNoCustomTabs() throws Exception {
        GppWebViewHandler.openCustomTab(PAGE, "Login", listener);
        assertEquals(strings.StringTable.get(2893), listener.status());
        assertEquals(strings.StringTable.get(2894), listener.result());
        assertNull(shadowOf(game).getNextStartedActivity());

        installBrowser(game, StringTable.get(4371), true);
        ComponentName tabs = new ComponentName(StringTable.get(4371), "Tabs2889");
        shadowOf(game.getPackageManager()).addServiceIfNotPresent(tabs);
        shadowOf(game.getPackageManager()).addIntentFilterForService(tabs, new IntentFilter(strings.StringTable.get(2889)));
        WebTestSupport.Recorder second = new WebTestSupport.Recorder();
        GppWebViewHandler.openCustomTab(PAGE, "Login", second);
        Intent started = startedForResult();
        assertEquals(GppCustomTabActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(PAGE, started.getStringExtra(strings.StringTable.get(2891)));

        GppCustomTabActivity tab = Robolectric.buildActivity(GppCustomTabActivity.class, started).setup().get();
        // The handler files the URL under t2891 and the activity reads f4493 (two names with the stand-ins):
        // the activity sees an empty URL, reports it once and launches nothing.
        assertEquals(1, second.calls.size());
        assertEquals(StringTable.get(4496), second.status());
        assertEquals(StringTable.get(4497), new JSONObject(second.result()).getString(StringTable.get(6834)));
        assertNull(shadowOf(tab).getNextStartedActivity());
        assertTrue(tab.isFinishing());
    }

    private ActivityController<GppCustomTabActivity> openTab() {
        GppWebViewHandler.Companion.setWebViewComplete(listener);
        Intent intent = new Intent(game, GppCustomTabActivity.class)
                .putExtra(StringTable.get(4493), PAGE)
                .putExtra(StringTable.get(4494), CALLBACK);
        return Robolectric.buildActivity(GppCustomTabActivity.class, intent).setup();
    }

    @Test
    public void customTab_launchesPageAndReportsDismiss() throws Exception {
        installBrowser(game, StringTable.get(4371), true);
        ActivityController<GppCustomTabActivity> tab = openTab();
        Intent launched = shadowOf(tab.get()).getNextStartedActivity();
        assertEquals(Uri.parse(PAGE), launched.getData());
        assertEquals(StringTable.get(4371), launched.getPackage());
        assertTrue(listener.calls.isEmpty());

        tab.pause().resume(); // back from the tab without a link
        assertEquals(StringTable.get(4476), listener.status());
        JSONObject result = new JSONObject(listener.result());
        assertEquals(StringTable.get(4477), result.getString(StringTable.get(6834)));
        assertEquals(StringTable.get(4371), result.getString(StringTable.get(6835)));
        assertEquals("1.0", result.getString(StringTable.get(6836)));
        assertTrue(tab.get().isFinishing());
    }

    @Test
    public void customTab_withNoSupportedBrowser_reportsAndLaunchesNothing() {
        GppCustomTabActivity tab = openTab().get();
        assertEquals(StringTable.get(4471), listener.status());
        assertNull(shadowOf(tab).getNextStartedActivity());
        assertTrue(tab.isFinishing());
    }

    @Test
    public void callbackLink_isReportedAndStored_otherLinkOnlyReported() throws Exception {
        installBrowser(game, StringTable.get(4371), true);
        openTab().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(CALLBACK + "?code=1")));
        assertEquals(StringTable.get(4483), listener.status());
        assertEquals(CALLBACK + "?code=1", new JSONObject(listener.result()).getString(StringTable.get(6834)));
        assertEquals(CALLBACK + "?code=1", game.getSharedPreferences(StringTable.get(4481), Context.MODE_PRIVATE)
                .getString(StringTable.get(4482), null));

        game.getSharedPreferences(StringTable.get(4481), Context.MODE_PRIVATE).edit().clear().commit();
        openTab().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/elsewhere")));
        assertEquals(StringTable.get(4485), listener.status());
        assertNull(game.getSharedPreferences(StringTable.get(4481), Context.MODE_PRIVATE).getString(StringTable.get(4482), null));
    }

    @Test
    public void storedAuthData_isReadOnceAndCleared() {
        // The activity stores under f4481/f4482 and the handler reads d2816/d2817 (and clears d2812/d2813):
        // with the stand-ins these are other names, so each is filled here under the name the call reads.
        game.getSharedPreferences(StringDecoder.decode(2816), Context.MODE_PRIVATE).edit()
                .putString(StringDecoder.decode(2817), CALLBACK).commit();
        assertEquals(CALLBACK, GppWebViewHandler.getStoredAuthData(game));
        assertNull(GppWebViewHandler.getStoredAuthData(game));

        game.getSharedPreferences(StringDecoder.decode(2812), Context.MODE_PRIVATE).edit()
                .putString(StringDecoder.decode(2813), CALLBACK).commit();
        GppWebViewHandler.clearStoredAuthData(game);
        assertNull(game.getSharedPreferences(StringDecoder.decode(2812), Context.MODE_PRIVATE)
                .getString(StringDecoder.decode(2813), null));
    }
}
