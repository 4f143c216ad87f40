/*
 * Shows a configured page in an in-app WebView and reports how the session ended through one
 * completion handler. onCreate turns a JSON intent extra into GPPWebViewData and rejects URLs
 * whose protocol is not one of two table strings. It then applies orientation, margins, title,
 * zoom, user agent and background from that data, wipes cookies, web storage and WebView state,
 * and loads the URL. The WebViewClient intercepts navigation: a URL that matches one of the data's
 * schemes ends the flow, and several prefixes go to other apps through intents. The close button
 * and the back key with no history also end the flow, and CompleteHandler sends every outcome to
 * GppWebViewHandler's listener on the UI thread and finishes.
 */
package com.callaro.gppwebview;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.net.URL;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import strings.StringTable;

public final class GppWebViewActivity extends AppCompatActivity {

    private final String TAG = StringTable.get(7418);

    /**
     * Used by every path that ends the session, including the WebViewClient through
     * getCompleteHandler.
     */
    private final Function2<String, String, Unit> completeHandler = new CompleteHandler();

    /**
     * Set once in onCreate from the intent's JSON and read through getWebViewData, which throws
     * while it is null.
     */
    public GPPWebViewData webViewData;

    /**
     * These views stay null until onCreate binds them after the URL check, so onKeyDown,
     * onBackButtonClick and setWebviewVisibility need onCreate to have got that far.
     */
    private ConstraintLayout viewGroup;
    private TextView textView;
    private ImageButton closeButton;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, StringTable.get(7430));
        setContentView(R.layout.gpp_web_view);

        try {
            // Any exception from reading or deserializing lands in the catch, which reports an
            // error status and returns; the handler then finishes the activity.
            String urlJson = getIntent().getStringExtra(StringTable.get(7431));
            GPPWebViewData gppWebViewData = GPPWebViewData.Companion
                .deserializeJson(urlJson);
            setWebViewData(gppWebViewData);
            Log.d(TAG, StringTable.get(7432) + urlJson);
        } catch (Exception e) {
            Log.e(TAG, StringTable.get(7446) + e.getMessage());
            completeHandler
                .invoke(StringTable.get(7429), StringTable.get(7446) + e.getMessage());
            return;
        }

        boolean validUrl;
        try {
            // A malformed URL throws and counts as invalid; only the two table protocols pass,
            // compared exactly.
            URL u = new URL(getWebViewData().getUrl());
            validUrl = (Intrinsics.areEqual(u.getProtocol(), StringTable.get(7433)) || Intrinsics
                .areEqual(u.getProtocol(), StringTable.get(7434)));
        } catch (Exception e) {
            validUrl = false;
        }

        if (!validUrl) {
            Log.d(TAG, StringTable.get(7435));
            completeHandler.invoke(StringTable.get(7429), StringTable.get(7436));
            return;
        }

        // The rotation int is matched against GppWebViewRotation ordinals and turned into a
        // requested-orientation value. BEHIND and any unknown value give -1, which leaves the
        // orientation unchanged. Example: the ordinal of GPP_ROTATION_PORTRAIT becomes 12, which
        // goes to setRequestedOrientation.
        int i = getWebViewData().getRotation();
        if (i == GppWebViewRotation.GPP_ROTATION_BEHIND.ordinal()) {
            i = -1;
        } else if (i == GppWebViewRotation.GPP_ROTATION_LANDSCAPE.ordinal()) {
            i = 11;
        } else if (i == GppWebViewRotation.GPP_ROTATION_PORTRAIT.ordinal()) {
            i = 12;
        } else if (i == GppWebViewRotation.GPP_ROTATION_ALL.ordinal()) {
            i = 2;
        } else {
            i = -1;
        }

        if (i != -1) {
            setRequestedOrientation(i);
        }

        // Each lookup is null-checked before the cast, so a layout missing one of these ids fails
        // here instead of at first use.
        View view = findViewById(R.id.root_container);
        Intrinsics.checkNotNullExpressionValue(view, StringTable.get(7437));
        viewGroup = (ConstraintLayout) view;

        view = findViewById(R.id.webview_header_text);
        Intrinsics.checkNotNullExpressionValue(view, StringTable.get(7438));
        textView = (TextView) view;

        view = findViewById(R.id.webview_close_button);
        Intrinsics.checkNotNullExpressionValue(view, StringTable.get(7439));
        closeButton = (ImageButton) view;


        // The data's four margins are applied to the root container, insetting the title, button
        // and page inside its parent.
        FrameLayout.LayoutParams lclViewGroupParams = new FrameLayout.LayoutParams(-1, -1);
        lclViewGroupParams.setMargins(getWebViewData().getMarginLeft(),
            getWebViewData().getMarginTop(), getWebViewData().getMarginRight(),
            getWebViewData().getMarginBottom());

        viewGroup.setLayoutParams(lclViewGroupParams);
        textView.setText(getWebViewData().getTitle());
        Log.d(TAG, StringTable.get(7440) + getWebViewData().getTitle());
        view = findViewById(R.id.gppWebview);
        WebView foundWebView = (WebView) view;

        WebSettings webSettings = foundWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        Intrinsics.checkNotNullExpressionValue(view, StringTable.get(7441));
        webView = (WebView) view;

        // Zoom controls follow the data's zoom flag; these settings are in place before the first
        // load below.
        webView.getSettings().setCacheMode(2);
        webView.getSettings().setBuiltInZoomControls(getWebViewData().getZoom());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Intrinsics.checkNotNullParameter(view, StringTable.get(3658));
                Intrinsics.checkNotNullParameter(url, StringTable.get(3659));
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                WebResourceError error) {
                // Load errors are only logged with the request URL and error code; the flow goes
                // on and nothing is reported to the handler.
                super.onReceivedError(view, request, error);
                String message = StringTable.get(3660) + (request != null ? request
                    .getUrl() : null) + StringTable.get(3661) + (error != null ? Integer
                    .valueOf(error.getErrorCode()) : null);
                Log.e(StringTable.get(3662), message);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String TAG = StringTable.get(3663);
                try {
                    // A null request gives the string "null" here, and the check below then skips
                    // all interception, so the load falls through to super.
                    String url = String.valueOf(request != null ? request.getUrl() : null);
                    Log.d(TAG, StringTable.get(3664) + url);

                    Intrinsics.checkNotNull(view);
                    // The cache is cleared on every navigation, so no cached content carries from
                    // one page to the next.
                    view.clearCache(true);

                    if ((request != null ? request.getUrl() : null) != null) {

                        for (String scheme : getWebViewData()
                            .getSchemes()) {
                            if (StringsKt.startsWith(url, scheme, false)) {
                                Log.d(TAG, StringTable.get(3665));
                                getCompleteHandler()
                                    .invoke(StringTable.get(3666), url);
                                return true;
                            }
                        }

                        // Only when the data's flag is set, URLs with either of two prefixes go to
                        // another app through an intent built from the request URL instead of
                        // loading here.
                        if (getWebViewData().getOpenLinkOutBrowser() && (StringsKt
                            .startsWith(url, StringTable.get(3668), false) || StringsKt
                            .startsWith(url, StringTable.get(3669), false))) {
                            Intent _void = new Intent(StringTable.get(3667),
                                request != null ? request.getUrl() : null);
                            startActivity(_void);
                            return true;
                        }

                        // The next two prefixes each hand the URL to another app with a fixed
                        // action; if no app handles it, startActivity throws and the catch returns
                        // true.
                        if (StringsKt.startsWith(url, StringTable.get(3670), false)) {
                            Intent intent = new Intent(StringTable.get(3671),
                                Uri.parse(url));
                            PackageManager packageManager = (view.getContext()
                                .getPackageManager());
                            view.getContext().startActivity(intent);
                            return true;
                        }

                        if (StringsKt.startsWith(url, StringTable.get(3672), false)) {
                            Intent intent = new Intent(StringTable.get(3673), request != null ? request.getUrl() : null);
                            view.getContext().startActivity(intent);
                            return true;
                        }

                        if (StringsKt.startsWith(url, StringTable.get(3674), false)) {
                            // parseUri turns the URL into an intent. Adding the browsable category
                            // and clearing the component and selector mean it resolves only to
                            // activities that accept browsable intents, not to a component named
                            // in the URL.
                            Intent webIntent = Intent.parseUri(url, 1);
                            webIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                            webIntent.setComponent(null);
                            webIntent.setSelector(null);
                            PackageManager packageManager = getPackageManager();
                            String packageName = webIntent.getPackage();
                            // If the intent names a package that has a launcher entry, the intent
                            // is started. Otherwise an intent with the action used above opens a
                            // URI built from a table prefix and the package name.
                            if (packageName != null && packageManager
                                .getLaunchIntentForPackage(packageName) != null) {
                                startActivity(webIntent);
                            } else {
                                Intent intent = new Intent(StringTable.get(3667));
                                String referrer = StringTable.get(3675) + webIntent
                                    .getPackage();
                                Intrinsics.checkNotNull(referrer);
                                intent.setData(Uri.parse(referrer));
                                startActivity(
                                    intent);
                            }
                            return true;
                        }

                        if (StringsKt.startsWith(url, StringTable.get(3676), false)) {
                            // Same parsing and limits as the branch above, but the intent is
                            // started without checking for an installed package; a failure to
                            // resolve is caught below.
                            Intent intent = Intent.parseUri(url, 1);
                            if (intent != null) {
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent.setComponent(null);
                                intent.setSelector(null);
                                startActivity(intent);
                            }
                            return true;
                        }

                    }
                } catch (Exception e) {
                    // A failed hand-off is logged and still returns true, so the WebView does not
                    // try to load a URL meant for another app.
                    Log.e(TAG, StringTable.get(3677) + e.getMessage());
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        // Cookies and web storage are cleared through process-wide singletons, which affects every
        // WebView in the app; cookie removal runs asynchronously and reports through the callback.
        CookieManager.getInstance()
            .removeAllCookies(b -> {
                GppWebViewActivity$onCreate$3$1 callback = GppWebViewActivity$onCreate$3$1.INSTANCE;
            });
        WebStorage.getInstance().deleteAllData();
        // Clearing cache, form data, history and SSL choices before the load means nothing from an
        // earlier session carries over.
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearHistory();
        webView.clearSslPreferences();

        String userAgentOriginal = webView.getSettings().getUserAgentString();
        // The data's userAgent is appended with no separator: for example, "Base" plus " App/1"
        // gives "Base App/1", so any spacing must come from the data.
        String userAgentModified = userAgentOriginal + getWebViewData().getUserAgent();

        webView.getSettings().setUserAgentString(userAgentModified);
        // DOM storage is enabled along with JavaScript, so pages can use localStorage and
        // sessionStorage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // Like rotation, the colour is an int compared with enum ordinals; any other value leaves
        // the WebView's default background.
        int backgroundColor = getWebViewData().getBackgroundColor();
        if (backgroundColor == GppWebViewBackgroundColor.WHITE.ordinal()) {
            webView.setBackgroundColor(Color.WHITE);
        } else if (backgroundColor == GppWebViewBackgroundColor.BLACK.ordinal()) {
            webView.setBackgroundColor(Color.BLACK);
        }

        Log.d(TAG, StringTable.get(7443) + getWebViewData().getUrl());
        // Loading starts only after every setting, the client and all the clearing above are in
        // place.
        webView.loadUrl(getWebViewData().getUrl());
    }

    /**
     * With the back key, it goes back in page history and consumes the event when it can.
     * Otherwise it reports a status and still passes the key to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d(TAG, StringTable.get(7447));
            if (webView.canGoBack()) {
                Log.d(TAG, StringTable.get(7449));
                webView.goBack();
                return true;
            } else {
                Log.d(TAG, StringTable.get(7450));
                completeHandler.invoke(StringTable.get(7451), StringTable.get(7452));
            }

        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reports a fixed status and result, and the handler then finishes the activity.
     */
    public final void onCloseButtonClick(View view) {
        Intrinsics.checkNotNullParameter(view, StringTable.get(7425));
        Log.d(TAG, StringTable.get(7426));
        completeHandler.invoke(StringTable.get(7427), StringTable.get(7428));
    }

    /**
     * Unlike the back key, this never ends the flow: with no history it does nothing.
     */
    public final void onBackButtonClick(View view) {
        Intrinsics.checkNotNullParameter(view, StringTable.get(7421));
        Log.d(TAG, StringTable.get(7422));
        if (webView.canGoBack()) {
            Log.d(TAG, StringTable.get(7424));
            webView.goBack();
        }
    }

    public final Function2<String, String, Unit> getCompleteHandler() {
        return completeHandler;
    }

    /**
     * Applies one visibility value, such as View.GONE, to the page, close button and title
     * together; onCreate must have bound these views first.
     */
    public final void setWebviewVisibility(int i) {
        webView.setVisibility(i);
        closeButton.setVisibility(i);
        textView.setVisibility(i);
    }

    /**
     * Rejects null, so webViewData is non-null once it is set.
     */
    public final void setWebViewData(GPPWebViewData webViewData) {
        Intrinsics.checkNotNullParameter(webViewData, StringTable.get(7453));
        this.webViewData = webViewData;
    }

    /**
     * Returns the data, or throws UninitializedPropertyAccessException if onCreate never set it;
     * the throw null is never reached because the call before it always throws.
     */
    public final GPPWebViewData getWebViewData() {
        GPPWebViewData value = webViewData;
        if (value != null) {
            return value;
        }

        Intrinsics.throwUninitializedPropertyAccessException(StringTable.get(7420));
        throw null;
    }

    private final void updateWebViewLayout() {
        WebView value = webView;
        if (value != null) {
            value.requestLayout();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException(StringTable.get(7419));
            throw null;
        }
    }

    /**
     * Same contract as GppCustomTabActivity's handler: both strings must be non-null, and on the
     * UI thread they reach GppWebViewHandler's listener, if one is set, before this activity
     * finishes.
     */
    private final class CompleteHandler extends Lambda implements
        Function2<String, String, Unit> {

        CompleteHandler() {
            super(2);
        }

        @Override
        public final Unit invoke(String status, String result) {
            Intrinsics.checkNotNullParameter(status, StringTable.get(10183));
            Intrinsics.checkNotNullParameter(result, StringTable.get(10184));
            // runOnUiThread runs the block at once on the UI thread and posts it from other
            // threads, so calls from key handlers and WebViewClient callbacks finish right away.
            runOnUiThread(() -> {
                Intrinsics.checkNotNullParameter(status, StringTable.get(10180));
                Intrinsics.checkNotNullParameter(result, StringTable.get(10181));
                Intrinsics.checkNotNullParameter(GppWebViewActivity.this, StringTable.get(10182));

                if (GppWebViewHandler.Companion.getWebViewComplete() != null) {
                    GppWebViewComplete webViewComplete = GppWebViewHandler.Companion.getWebViewComplete();
                    if (webViewComplete != null) {
                        webViewComplete.webViewCompleteReceived(status, result);
                    }
                }

                GppWebViewActivity.this.finish();
            });
            return Unit.INSTANCE;
        }
    }
}
