package com.callaro.gppwebview;

import static com.callaro.gppwebview.WebTestSupport.installBrowser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.evrivel.unreal.GameActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fidwow.StringTable;
import strings.StringDecoder;

/** Web view over the game, external browser and browser queries: through GppWebViewHandler as the engine calls it. */
@RunWith(RobolectricTestRunner.class)
public class GppWebViewHandlerTest {
    private GameActivity game;
    private final WebTestSupport.Recorder listener = new WebTestSupport.Recorder();

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        GppWebViewHandler.Companion.setWebViewComplete(null);
    }

    private static String webViewJson(String url) throws Exception {
        return new JSONObject().put(StringTable.get(502), url).put(StringTable.get(504), "Notice").toString();
    }

    @Test
    public void openWebView_addsFragmentThatReportsAndCloses() throws Exception {
        GppWebViewHandler.openWebView(game, webViewJson("https://example.com/notice"), listener);
        shadowOf(Looper.getMainLooper()).idle();

        // The handler files the JSON under f8133 and the fragment reads f263: the stand-ins give two names,
        // so the fragment gets no data and reports its own status with the reason (what the code gives
        // with the stand-ins).
        assertEquals(1, listener.calls.size());
        assertEquals(StringTable.get(261), listener.status());
        assertEquals(StringTable.get(278) + null, new JSONObject(listener.result()).getString(StringTable.get(1744)));
        assertFalse(game.getFragmentManager().findFragmentByTag(StringDecoder.decode(2847)).isAdded());
        assertNull(GppWebViewHandler.Companion.getWebViewComplete());
    }

    @Test
    public void secondOpenWhileOneIsOpen_isRefusedAndKeepsFirstListener() throws Exception {
        WebTestSupport.Recorder first = new WebTestSupport.Recorder();
        // A web view is open: a fragment under the handler's tag, and the first caller's listener.
        game.getFragmentManager().beginTransaction().add(new Fragment(), StringDecoder.decode(2847)).commitNow();
        GppWebViewHandler.Companion.setWebViewComplete(first);

        GppWebViewHandler.openWebView(game, webViewJson("https://example.com/other"), listener);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(StringDecoder.decode(2850), listener.status());
        assertEquals(StringDecoder.decode(2849), listener.result());
        assertSame(first, GppWebViewHandler.Companion.getWebViewComplete());
        assertTrue(first.calls.isEmpty());
        assertEquals(1, game.getFragmentManager().getFragments().size());
    }

    @Test
    public void openExternalBrowser_sendsViewIntentForUrl() {
        GppWebViewHandler.openExternalBrowser("https://example.com/shop");
        Intent sent = shadowOf(game).getNextStartedActivity();
        // The action is a hidden string: its placeholder is what the code sends.
        assertEquals(strings.StringTable.get(2898), sent.getAction());
        assertEquals(Uri.parse("https://example.com/shop"), sent.getData());

        GppWebViewHandler.openExternalBrowser(game, "https://example.com/help");
        sent = shadowOf(game).getNextStartedActivity();
        assertEquals(StringDecoder.decode(2842), sent.getAction());
        assertEquals(Uri.parse("https://example.com/help"), sent.getData());
    }

    @Test
    public void browserQueries_withBrowsersInstalled() throws Exception {
        String defaultBrowser = StringTable.get(4371);
        String kidBrowser = StringTable.get(4372);
        installBrowser(game, kidBrowser, false);
        PackageManager pm = game.getPackageManager();
        // The web-page query is a hidden action and address: the installed browser answers it.
        ResolveInfo answer = new ResolveInfo();
        answer.activityInfo = new ActivityInfo();
        answer.activityInfo.packageName = defaultBrowser;
        shadowOf(pm).addResolveInfoForIntent(new Intent(StringTable.get(4366), Uri.parse(StringTable.get(4365))), answer);
        // A listed link scheme (hidden) with an app that takes it.
        ComponentName app = new ComponentName(kidBrowser, kidBrowser + ".Browser");
        IntentFilter link = new IntentFilter(StringDecoder.decode(2821));
        link.addCategory(Intent.CATEGORY_DEFAULT);
        link.addDataScheme(StringDecoder.decode(2822));
        shadowOf(pm).addIntentFilterForActivity(app, link);
        // A custom tabs service under the (hidden) action the engine call asks for.
        ComponentName tabs = new ComponentName(kidBrowser, kidBrowser + ".Tabs");
        shadowOf(pm).addServiceIfNotPresent(tabs);
        shadowOf(pm).addIntentFilterForService(tabs, new IntentFilter(strings.StringTable.get(2889)));

        assertEquals(defaultBrowser, GppWebViewHandler.defaultBrowserPackageName(game));
        // No default custom tabs browser: the first supported browser installed and enabled.
        assertEquals(kidBrowser, GppWebViewHandler.supportKidBrowserPackageName(game));
        assertTrue(GppWebViewHandler.canUseKidSupportBrowser(game));
        assertTrue(GppWebViewHandler.isIntentAvailable(game, StringDecoder.decode(2822) + "://open"));
        assertFalse(GppWebViewHandler.isIntentAvailable(game, "https://example.com"));
        assertTrue(GppWebViewHandler.canUseCustomTabs());
    }

    @Test
    public void browserQueries_withNoBrowser() throws Exception {
        assertNull(GppWebViewHandler.defaultBrowserPackageName(game));
        assertNull(GppWebViewHandler.supportKidBrowserPackageName(game));
        assertFalse(GppWebViewHandler.canUseKidSupportBrowser(game));
        assertFalse(GppWebViewHandler.isIntentAvailable(game, StringDecoder.decode(2822) + "://open"));
        assertFalse(GppWebViewHandler.canUseCustomTabs());
    }
}
