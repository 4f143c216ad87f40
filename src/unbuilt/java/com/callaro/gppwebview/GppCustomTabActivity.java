/*
 * Opens a URL from the launching intent in a Custom Tab and reports how the flow ended through one
 * completion handler. onCreate reads the URL and callback scheme, rejects a URL whose protocol is
 * not one of two table strings, then launches the tab. A redirect back into this activity arrives
 * in onNewIntent, and parseUri sorts it by the callback scheme. A later onResume is reported with
 * its own status. Every report goes through CompleteHandler, which passes it to
 * GppWebViewHandler's registered listener on the UI thread and finishes the activity.
 */
package com.callaro.gppwebview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;

import java.net.URL;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import strings.StringTable;

public final class GppCustomTabActivity extends AppCompatActivity {

    private final String TAG = StringTable.get(4659);

    /**
     * Created once per activity and used by every path that ends the flow, so the listener call
     * and the finish live in one place.
     */
    private final Function2<String, String, Unit> completeHandler = new CompleteHandler();
    /**
     * False until the first onResume has run; onResume uses it to tell the launch resume from any
     * resume that follows.
     */
    private boolean customTabsInit;
    private String url;
    private String callbackScheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, StringTable.get(4677));
        setContentView(R.layout.activity_gpp_customtab);

        try {
            url = getIntent().getStringExtra(StringTable.get(4678));
            callbackScheme = getIntent().getStringExtra(StringTable.get(4679));
            Log.d(TAG, StringTable.get(4680) + url);
            Log.d(TAG, StringTable.get(4681) + callbackScheme);
        } catch (Exception e) {
            // Any failure while reading the extras reports an error status and returns before the
            // URL check; the handler then finishes the activity.
            Log.e(TAG, StringTable.get(4686) + e.getMessage());
            completeHandler.invoke(StringTable.get(4676), StringTable.get(4687) + e.getMessage());
            return;
        }

        boolean validUrl;

        try {
            // new URL throws for a null or malformed URL, and the catch turns that into validUrl
            // false, so a missing extra ends in the invalid-URL report below.
            URL u = new URL(url);

            // The protocol must equal one of the two table strings exactly; for example, a URL
            // whose protocol matches neither sets validUrl false.
            validUrl = (Intrinsics.areEqual(u.getProtocol(), StringTable.get(4682)) || Intrinsics
                .areEqual(u.getProtocol(), StringTable.get(4683)));
        } catch (Exception e) {
            validUrl = false;
        }

        if (!validUrl) {
            Log.d(TAG, StringTable.get(4684));
            completeHandler.invoke(StringTable.get(4676), StringTable.get(4685));
            return;
        }

        // runOnUiThread runs the block at once when already on the UI thread, as in onCreate. The
        // tab opens above this activity, which stays in the stack to receive the redirect and the
        // next onResume.
        runOnUiThread(() -> {
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
            Intrinsics.checkNotNullExpressionValue(customTabsIntent, StringTable.get(4661));
            Log.d(TAG, StringTable.get(4662) + url);
            customTabsIntent
                .launchUrl(GppCustomTabActivity.this, Uri.parse(url));
        });
    }

    /**
     * Handles a relaunch that carries new data while the activity already exists; an intent with
     * no data is ignored here and onResume reports instead.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, StringTable.get(4688));
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                parseUri(uri);
            }
        }
    }

    /**
     * Any result delivered to this activity finishes it, whatever the request or result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }

    private void parseUri(Uri uri) {
        Log.d(TAG, StringTable.get(4666) + uri);

        try {
            boolean found = callbackScheme != null && StringsKt.startsWith(uri.toString(), callbackScheme, false);
            if (found) {
                Log.d(TAG, StringTable.get(4668));
                completeHandler.invoke(StringTable.get(4669), uri.toString());
                return;
            } else {
                Log.d(TAG, StringTable.get(4670));
                completeHandler.invoke(StringTable.get(4671), uri.toString());
            }
        } catch (Exception e) {
            // On failure, the error report and the finish are posted to the UI thread together.
            String message = StringTable.get(4672) + e;
            Log.e(TAG, message);
            runOnUiThread(() -> {
                completeHandler.invoke(StringTable.get(4675), message);
                finish();
            });
        }

        // Reached after the non-matching report and after a failure; the matching branch returns
        // above and leaves finishing to the handler.
        finish();
    }

    /**
     * The first resume follows onCreate and only sets customTabsInit. Any later resume, such as
     * coming back from the tab, reports a fixed status and result and finishes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, StringTable.get(4689));
        if (customTabsInit) {
            Log.d(TAG, StringTable.get(4690));
            runOnUiThread(() -> {
                completeHandler.invoke(StringTable.get(4664), StringTable.get(4665));
                finish();
            });
        }

        customTabsInit = true;
    }

    public final Function2<String, String, Unit> getCompleteHandler() {
        return completeHandler;
    }

    public final String getTAG() {
        return TAG;
    }

    /**
     * Checks that both strings are non-null. On the UI thread it passes them to the listener held
     * by GppWebViewHandler.Companion, if one is set, then finishes this activity. With no listener
     * the activity still finishes.
     */
    private final class CompleteHandler extends Lambda implements
        Function2<String, String, Unit> {

        CompleteHandler() {
            super(2);
        }

        @Override
        public final Unit invoke(String status, String result) {
            Intrinsics.checkNotNullParameter(status, StringTable.get(7267));
            Intrinsics.checkNotNullParameter(result, StringTable.get(7268));
            // invoke returns Unit at once; when it is called off the UI thread, the listener call
            // and the finish happen later.
            runOnUiThread(() -> {
                Intrinsics.checkNotNullParameter(status, StringTable.get(7264));
                Intrinsics.checkNotNullParameter(result, StringTable.get(7265));
                Intrinsics.checkNotNullParameter(GppCustomTabActivity.this, StringTable.get(7266));

                // The listener is read twice, and the null check on the second read is the one
                // that guards the call.
                if (GppWebViewHandler.Companion.getWebViewComplete() != null) {
                    GppWebViewComplete webViewComplete = GppWebViewHandler.Companion.getWebViewComplete();
                    if (webViewComplete != null) {
                        webViewComplete.webViewCompleteReceived(status, result);
                    }
                }

                GppCustomTabActivity.this.finish();
            });

            return Unit.INSTANCE;
        }
    }
}
