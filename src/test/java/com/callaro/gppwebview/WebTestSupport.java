package com.callaro.gppwebview;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.browser.customtabs.CustomTabsService;

import java.util.ArrayList;
import java.util.List;

/** Shared parts of the web tests: a recording listener and browsers installed in Robolectric's package manager. */
final class WebTestSupport {
    private WebTestSupport() {
    }

    /** Records each (status, result) the plug-in reports. */
    static final class Recorder implements GppWebViewComplete {
        final List<String[]> calls = new ArrayList<>();

        @Override
        public void webViewCompleteReceived(String status, String result) {
            calls.add(new String[] {status, result});
        }

        String status() {
            return calls.get(calls.size() - 1)[0];
        }

        String result() {
            return calls.get(calls.size() - 1)[1];
        }
    }

    /** Installs an enabled package with a web browser activity, and a custom tabs service if asked. */
    static void installBrowser(Context context, String pkg, boolean customTabs) throws Exception {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.enabled = true;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        shadowOf(pm).installPackage(info);
        ComponentName activity = new ComponentName(pkg, pkg + ".Browser");
        shadowOf(pm).addActivityIfNotPresent(activity);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        view.addDataScheme("http");
        view.addDataScheme("https");
        shadowOf(pm).addIntentFilterForActivity(activity, view);
        if (customTabs) {
            ComponentName service = new ComponentName(pkg, pkg + ".Tabs");
            shadowOf(pm).addServiceIfNotPresent(service);
            shadowOf(pm).addIntentFilterForService(service, new IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION));
        }
    }
}
