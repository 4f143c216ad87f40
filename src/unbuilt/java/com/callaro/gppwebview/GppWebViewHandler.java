/*
 * Opens web content from the main activity in one of three ways: an in-app web view activity, a
 * custom-tab activity, or an outside browser. The static methods pass straight through to the
 * single Companion instance. Every entry point except openExternalBrowser first stores its
 * completion listener in one static field, which getWebViewComplete reads back. Both in-app paths
 * start their activity for a result with request code 200. When no service answers the custom-tab
 * intent, the listener is called at once and no activity starts.
 */
package com.callaro.gppwebview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import com.callaro.commonlibrary.mainFramework;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import strings.StringTable;

public final class GppWebViewHandler {
    public static final void openWebView(String url, GppWebViewComplete webViewCompleteListener) {
        Companion.openWebView(url, webViewCompleteListener);
    }

    public static final boolean canUseCustomTabs() {
        return Companion.canUseCustomTabs();
    }

    public static final void openCustomTab(String url, String gppTitle, GppWebViewComplete webViewCompleteListener) {
        Companion.openCustomTab(url, gppTitle, webViewCompleteListener);
    }

    public static final void openExternalBrowser(String url) {
        Companion.openExternalBrowser(url);
    }

    /**
     * Holds all the logic. The private constructor means the Companion field below is the only
     * instance.
     */
    public static final class Companion {
        private Companion() {}

        public final void openWebView(String url, GppWebViewComplete webViewCompleteListener) {
            // Stored before the launch so the completion path can find it. It replaces any
            // listener already held.
            setWebViewComplete(webViewCompleteListener);
            Activity mainActivity = mainFramework.Companion.getMainActivity();
            // Throws if no main activity has been set, before any intent is built.
            Intrinsics.checkNotNull(mainActivity);
            Intent intent = new Intent(mainFramework.Companion.getMainActivity(), GppWebViewActivity.class);
            intent.putExtra(StringTable.get(2901), url);
            // The same request code, 200, is used for the custom-tab path as well, so results from
            // the two paths cannot be told apart by code.
            mainActivity.startActivityForResult(intent, 200);
        }

        public final boolean canUseCustomTabs() {
            Intent serviceIntent = new Intent(StringTable.get(2889));
            Activity mainActivity = mainFramework.Companion.getMainActivity();
            Intrinsics.checkNotNull(mainActivity);
            // Flags 0 means no extra filtering. An empty list means no installed service handles
            // the action, which gives false.
            List<ResolveInfo> resolveInfos = mainActivity.getApplicationContext().getPackageManager().queryIntentServices(serviceIntent, 0);
            return !resolveInfos.isEmpty();
        }

        public final void openCustomTab(String url, String gppTitle, GppWebViewComplete webViewCompleteListener) {
            setWebViewComplete(webViewCompleteListener);
            if (canUseCustomTabs()) {
                Activity mainActivity = mainFramework.Companion.getMainActivity();
                Intrinsics.checkNotNull(mainActivity);
                Intent intent = new Intent(mainFramework.Companion.getMainActivity(), GppCustomTabActivity.class);
                intent.putExtra(StringTable.get(2891), url);
                intent.putExtra(StringTable.get(2892), gppTitle);
                mainActivity.startActivityForResult(intent, 200);
                return;
            }
            // The fallback reports through the listener that was just stored. If that listener is
            // null, the call does nothing.
            GppWebViewComplete currentListener = getWebViewComplete();
            if (currentListener != null) {
                currentListener.webViewCompleteReceived(StringTable.get(2893), StringTable.get(2894));
            }
        }

        public final void openExternalBrowser(String url) {
            String message = StringTable.get(2896) + url;
            Log.d(StringTable.get(2897), message);
            try {
                Activity mainActivity = mainFramework.Companion.getMainActivity();
                Intrinsics.checkNotNull(mainActivity);
                Intent intent = new Intent(StringTable.get(2898), Uri.parse(url));
                mainActivity.startActivity(intent);
            } catch (Exception e) {
                String errMessage = StringTable.get(2899) + e.getMessage();
                Log.e(StringTable.get(2900), errMessage);
            }
        }

        public final GppWebViewComplete getWebViewComplete() {
            return GppWebViewHandler.webViewComplete;
        }

        public final void setWebViewComplete(GppWebViewComplete completeListener) {
            GppWebViewHandler.webViewComplete = completeListener;
        }
    }

    public static final Companion Companion = new Companion();
    /**
     * Shared by every call. Only the most recent listener is kept.
     */
    private static GppWebViewComplete webViewComplete = null;
    private static MethodInvoker methodInvoker = null;
}
