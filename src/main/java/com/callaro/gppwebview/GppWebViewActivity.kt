/*
 * Shows a configurable in-app WebView driven by JSON passed in the launching intent, and reports a
 * single status/result pair back through GppWebViewHandler.webViewComplete before finishing.
 * onCreate deserializes the data and validates the URL protocol. It then applies orientation,
 * margins, title, zoom, user agent and background, wipes cookies, web storage, cache and history,
 * and finally loads the page. The WebViewClient intercepts navigations: a URL starting with a
 * configured scheme ends the activity with that URL as the result, while some other prefixes are
 * handed to external activities through intents. The back key, the back button and the close
 * button either step back through WebView history or complete.
 */
package com.callaro.gppwebview

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import fidwow.StringTable
import java.net.URL

class GppWebViewActivity : AppCompatActivity() {

    private lateinit var viewGroup: ConstraintLayout
    private lateinit var webView: WebView
    private lateinit var textView: TextView
    private lateinit var closeButton: ImageButton
    private val TAG = StringTable.get(6919)

    private fun updateWebViewLayout() {
        webView.requestLayout()
    }

    /**
     * Adds CATEGORY_BROWSABLE and clears the component and selector, so the intent can resolve
     * only by implicit matching against browsable activities and not by an explicit component
     * named inside a parsed URI; it mutates and returns the same instance.
     */
    private fun toBrowsableIntent(intent: Intent): Intent {
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.component = null
        intent.selector = null
        return intent
    }

    /**
     * Assigned in onCreate from the intent extra; any read before deserialization succeeds throws
     * UninitializedPropertyAccessException.
     */
    lateinit var webViewData : GPPWebViewData

    /**
     * Common exit path: it forwards status and result to the handler registered on
     * GppWebViewHandler, skipping the call if none is set, and then finishes; the work is posted
     * to the UI thread because the WebViewClient callbacks also invoke it.
     */
    private val completeHandler: (String, String) -> Unit = { status: String, result: String ->
        runOnUiThread {
            GppWebViewHandler.webViewComplete?.webViewCompleteReceived(status, result)
            finish()
        }
    }

    /**
     * Returns the same lambda, so other code can end this activity with a result.
     */
    fun getCompleteHandler(): (String, String) -> Unit {
        return completeHandler
    }

    /**
     * Only steps back through history; with no previous page it does nothing, unlike the hardware
     * back key, which then completes.
     */
    fun onBackButtonClick(view: View) {
        Log.d(TAG, StringTable.get(6923))
        if (webView.canGoBack()) {
            Log.d(TAG, StringTable.get(6925))
            webView.goBack()
        }
    }

    fun onCloseButtonClick(view: View) {
        Log.d(TAG, StringTable.get(6927))
        completeHandler(StringTable.get(6928), StringTable.get(6929))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val errorStatus = StringTable.get(6930)

        super.onCreate(savedInstanceState)
        Log.d(TAG, StringTable.get(6931))

        setContentView(R.layout.gpp_web_view)

        try {
            var gppWebViewDataString = intent.getStringExtra(StringTable.get(6932))
            // The `!!` turns a missing extra into a NullPointerException, which is caught below
            // like a parse failure, so both cases report errorStatus and finish.
            webViewData = GPPWebViewData.deserializeJson(gppWebViewDataString!!)
            Log.d(TAG, StringTable.get(6933) + gppWebViewDataString)
        } catch (e: Exception) {
            Log.e(TAG, StringTable.get(6947) + e.message)
            completeHandler(errorStatus, StringTable.get(6947) + e.message)
            // Returning is required: everything below dereferences webViewData, which would still
            // be uninitialized.
            return;
        }

        var isValid: Boolean

        // The URL constructor throws on unparseable strings or unknown protocols, and that is
        // treated as invalid rather than crashing; only the two protocol values from the string
        // table pass.
        try {
            val url = URL(webViewData.url)
            isValid = url.protocol == StringTable.get(6934) || url.protocol == StringTable.get(6935)
        } catch (e: Exception) {
            isValid = false
        }

        if (!isValid) {
            Log.d(TAG, StringTable.get(6945))
            completeHandler(errorStatus, StringTable.get(6946))
            return
        }

        when {
            // rotation is compared with enum ordinals; BEHIND, and any value matching no branch,
            // leaves requestedOrientation unchanged.
            webViewData.rotation == GppWebViewRotation.GPP_ROTATION_BEHIND.ordinal -> {

            }
            webViewData.rotation == GppWebViewRotation.GPP_ROTATION_LANDSCAPE.ordinal -> {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
            }
            webViewData.rotation == GppWebViewRotation.GPP_ROTATION_PORTRAIT.ordinal -> {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
            }
            webViewData.rotation == GppWebViewRotation.GPP_ROTATION_ALL.ordinal -> {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
            }
        }

        viewGroup = findViewById(R.id.root_container)
        textView = findViewById(R.id.webview_header_text)
        closeButton = findViewById(R.id.webview_close_button)

        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )

        // Margins come straight from the data and setMargins takes them as pixels.
        params.setMargins(webViewData.marginLeft, webViewData.marginTop, webViewData.marginRight, webViewData.marginBottom)
        viewGroup.layoutParams = params

        textView.text = webViewData.title // Set the title text

        Log.d(TAG, StringTable.get(6941) + webViewData.title)

        webView = findViewById(R.id.gppWebview)

        webView.settings.javaScriptEnabled = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        // LOAD_NO_CACHE, together with the cache clearing below and on each navigation, means
        // pages are fetched from the network.
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE

        webView.settings.builtInZoomControls = webViewData.zoom

        webView.webViewClient = object : WebViewClient() {


            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)

            }


            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                Log.e(
                    StringTable.get(3962),
                    StringTable.get(3960) + request?.url + StringTable.get(3961) + error?.errorCode
                )
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // Shadows the activity TAG for this callback's logs.
                val TAG = StringTable.get(3963)
                try {
                    val url = request?.url.toString()
                    Log.d(TAG, StringTable.get(3964) + url)
                    // A null view throws here and lands in the catch, which returns true, so the
                    // navigation is dropped.
                    view!!.clearCache(true)

                    // For a null request the string form above is the text "null", so this check,
                    // not the string, decides the fallback to default handling.
                    if (request?.url == null)
                        return super.shouldOverrideUrlLoading(view, request)

                    // Configured schemes are checked first, so they take precedence over every
                    // prefix rule below; the first match completes with the full URL as the
                    // result.
                    for (scheme in webViewData.schemes) {
                        if (url.startsWith(scheme)) {
                            Log.d(TAG, StringTable.get(3965))
                            completeHandler(StringTable.get(3966), url)
                            return true
                        }
                    }

                    // These prefixes leave the app only when openLinkOutBrowser is set; otherwise
                    // they fall through to the remaining rules and finally to default loading.
                    if (webViewData.openLinkOutBrowser && (url.startsWith(StringTable.get(3968)) || url.startsWith(
                            StringTable.get(3969)
                        ))
                    ) {
                        val intent = Intent(StringTable.get(3967), request?.url)
                        startActivity(intent)
                        return true
                    }

                    if (url.startsWith(StringTable.get(3970))) {
                        val browserIntent = Intent(
                            StringTable.get(3971),
                            Uri.parse(url)
                        )
                        view.context.startActivity(browserIntent)
                        return true
                    }

                    if (url.startsWith(StringTable.get(3972))) {
                        val intent = Intent(StringTable.get(3973), request?.url)
                        view.context.startActivity(intent)
                        return true
                    }

                    if (url.startsWith(StringTable.get(3974))) {
                        // The URI is parsed as an intent and made browsable; if its package has a
                        // launch intent the parsed intent is started, otherwise an intent built
                        // from the string table plus the package name is started; a missing
                        // package also takes that fallback branch.
                        val appIntent = toBrowsableIntent(Intent.parseUri(url, Intent.URI_INTENT_SCHEME))
                        val launchIntent = appIntent.getPackage()?.let { packageManager.getLaunchIntentForPackage(it) }
                        if (launchIntent != null) {
                            startActivity(appIntent)
                        } else {
                            val intent = Intent(StringTable.get(3967))
                            intent.data = Uri.parse(StringTable.get(3975) + appIntent.getPackage())
                            startActivity(intent)
                        }

                        return true
                    }

                    if (url.startsWith(StringTable.get(3976))) {
                        // Malformed input makes parseUri throw URISyntaxException, which the catch
                        // below handles.
                        var intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                        if (intent != null) {
                            startActivity(toBrowsableIntent(intent))
                        }
                        return true
                    }

                    // Unmatched URLs get default handling, so they load inside this WebView.
                    return super.shouldOverrideUrlLoading(view, request)
                } catch (e: Exception) {
                    // startActivity throws ActivityNotFoundException when nothing handles an
                    // intent, and that failure also ends up here.
                    Log.e(TAG, StringTable.get(3977) + e.message)
                    // The link could not be opened; the WebView does not load it either.
                    return true
                }
            }
        }

        // Runs before loadUrl so the page starts without cookies, web storage, cache, form data,
        // history or SSL decisions from earlier sessions; CookieManager and WebStorage are
        // app-wide, so other WebViews in the app are affected too.
        CookieManager.getInstance().removeAllCookies {}
        WebStorage.getInstance().deleteAllData()
        webView.clearCache(true)
        webView.clearFormData()
        webView.clearHistory()
        webView.clearSslPreferences()
        // Appends the configured suffix to the default user agent with no separator inserted, so
        // any needed leading space must be part of the suffix.
        webView.settings.userAgentString =
            webView.settings.userAgentString + webViewData.userAgent
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true

        // Any other value keeps the background defined by the layout.
        if (webViewData.backgroundColor == GppWebViewBackgroundColor.WHITE.ordinal) {
            webView.setBackgroundColor(Color.WHITE);
        } else if (webViewData.backgroundColor == GppWebViewBackgroundColor.BLACK.ordinal) {
            webView.setBackgroundColor(Color.BLACK);
        }

        Log.d(TAG, StringTable.get(6944) + webViewData.url)

        // Reached only after deserialization and the URL check have both passed.
        webView.loadUrl(webViewData.url)
    }

    /**
     * The back key first steps back through history and consumes the event; with no history it
     * completes with the string-table status and result, then still passes the event to super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d(TAG, StringTable.get(6948))
            if (webView.canGoBack()) {
                Log.d(TAG, StringTable.get(6950))
                webView.goBack()
                return true
            } else {
                Log.d(TAG, StringTable.get(6951))
                completeHandler(StringTable.get(6952), StringTable.get(6953))
            }
        }

        return super.onKeyDown(keyCode, event)
    }

    // Sets the visibility of the web view, close button and header text
    fun setWebviewVisibility(visibility: Int) {
        webView.visibility = visibility
        closeButton.visibility = visibility
        textView.visibility = visibility
    }
}
