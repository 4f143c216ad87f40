/*
 * Shows a web page in an overlay with a title bar and a close button, and reports how the session
 * ended through the shared GppWebViewHandler.webViewComplete callback. The constructor builds the
 * child views, configures the WebView, wipes stored web data and then loads webViewData.url. Each
 * navigation passes through shouldOverrideUrlLoading, which closes the view for configured
 * schemes, hands the link to another app through an Intent, or lets the WebView load it. The close
 * button, a back press with no history and a matching scheme all end in completeHandler, which
 * fires the callback, clears it and detaches the view.
 */
package com.callaro.gppwebview

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.TextView
import fidwow.StringTable
import java.net.URL
import org.json.JSONObject

/**
 * A ViewGroup with hand-written layout; webViewData supplies the url, title, user agent suffix,
 * zoom flag, background color code, closing schemes and the external-browser flag.
 */
class GppWebView(
    context: Context, private val webViewData: GPPWebViewData
) : ViewGroup(context) {

    private val TAG: String = StringTable.lookup(6378)
    private val webView: WebView = WebView(context)

    private val textView: TextView =
        TextView(context) // Title TextView
    private val closeButton: ImageButton =
        ImageButton(context) // Close button using system icons

    /**
     * Order matters: the settings and the WebViewClient must be in place before loadUrl, so the
     * first load already uses them and routes through shouldOverrideUrlLoading.
     */
    init {
        isFocusable = true // Set focusable
        isFocusableInTouchMode = true // Set focusable in touch mode
        requestFocus()
        setupUI()
        setupWebView()
        Log.d(TAG, StringTable.lookup(6379) + webViewData.url)
        webView.loadUrl(webViewData.url)
    }


    private fun completeHandler(event: String, detail: String) {
        try {
            val userAgent = webView.settings.userAgentString
            // Group 1 of the looked-up pattern is taken as the version; if the pattern finds no
            // match in the user agent, a fixed fallback string is used instead.
            val versionPattern = StringTable.lookup(6380).toRegex()
            val versionMatch = versionPattern.find(userAgent)
            val version = versionMatch?.groupValues?.get(1) ?: StringTable.lookup(6382)

            val result = JSONObject().apply {
                put(StringTable.lookup(6383), detail)
                put(StringTable.lookup(6384), userAgent)
                put(StringTable.lookup(6385), version)
            }

            GppWebViewHandler.webViewComplete?.webViewCompleteReceived(event, result.toString())
            // Clearing the shared callback means a second completion, such as a close tap after a
            // scheme match, reaches no listener; removeView then does nothing, because parent is
            // already null.
            GppWebViewHandler.webViewComplete = null
            (parent as? ViewGroup)?.removeView(this)
        } catch (e: Exception) {
            // On failure a different event carries the exception text, so the listener is still
            // told once and the view is still detached.
            val msg: String = StringTable.lookup(6387) + e
            Log.d(TAG, msg)
            GppWebViewHandler.webViewComplete?.webViewCompleteReceived(
                StringTable.lookup(6388),
                msg
            )
            GppWebViewHandler.webViewComplete = null
            (parent as? ViewGroup)?.removeView(this)
        }
    }

    private fun parseBrowsableIntent(url: String): Intent {
        // Intent.parseUri throws on a malformed URI, and the caller's catch turns that into a
        // logged, consumed navigation. Adding CATEGORY_BROWSABLE and clearing component and
        // selector means a link cannot name an explicit target component; only the remaining
        // intent fields choose the activity.
        val intent: Intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.component = null
        intent.selector = null
        return intent
    }

    /**
     * Returns true only when java.net.URL parses the string and its protocol equals one of two
     * looked-up names; any parse error yields false.
     */
    private fun isValidHttpUrl(urlString: String): Boolean {
        return try {
            val url = URL(urlString)
            url.protocol == StringTable.lookup(6389) || url.protocol == StringTable.lookup(6390)
        } catch (e: Exception) {
            false
        }
    }

    private fun setupUI() {
        // Setup title text view
        textView.apply {
            text = webViewData.title
            setTextColor(Color.WHITE) // Set font color
            textSize = 18f // Set font size
            setBackgroundColor(Color.DKGRAY) // Set background color
        }
        // Children are added as title, close button, then WebView; onLayout positions each one by
        // reference, not by index.
        addView(textView)

        // Setup close button
        closeButton.apply {
            setImageResource(android.R.drawable.ic_menu_close_clear_cancel) // Use system "X" icon
            setBackgroundColor(Color.TRANSPARENT) // Transparent background
            setOnClickListener {
                Log.d(TAG, StringTable.lookup(6393))
                completeHandler(StringTable.lookup(6394), StringTable.lookup(6395))
            }
        }
        addView(closeButton)
        addView(webView)
    }

    private fun setupWebView() {
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true
        // Together with clearCache on every navigation, no page resource is reused from the cache.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.builtInZoomControls = webViewData.zoom
        settings.displayZoomControls = false
        settings.domStorageEnabled = true
        // The configured suffix is appended to the platform default with no separator added;
        // completeHandler later reports this combined string.
        settings.userAgentString =
            settings.userAgentString + webViewData.userAgent // Use userAgent from WebViewData
        // backgroundColor is an Int compared against enum ordinals; a value that matches neither
        // WHITE nor BLACK gives a transparent WebView.
        val backgroundColorInt = when (webViewData.backgroundColor) {
            GppWebViewBackgroundColor.WHITE.ordinal -> Color.WHITE // .WHITE
            GppWebViewBackgroundColor.BLACK.ordinal -> Color.BLACK // .BLACK
            else -> Color.TRANSPARENT
        }
        webView.setBackgroundColor(backgroundColorInt)

        webView.webViewClient = object : WebViewClient() {
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                // Load errors are only logged; they do not close the view or notify the callback.
                Log.e(
                    TAG,
                    StringTable.lookup(592) + request?.url + StringTable.lookup(593) + error?.errorCode
                )
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                try {
                    // For a null request this yields the text "null", so the null check below must
                    // run before any prefix test could match it.
                    val url = request?.url.toString()
                    Log.d(TAG, StringTable.lookup(594) + url)
                    view?.clearCache(true)
                    if (request?.url == null) {
                        return super.shouldOverrideUrlLoading(view, request)
                    }
                    // Close the view for the configured schemes
                    if (webViewData.schemes.any {
                            url.startsWith(it)
                        }) {
                        Log.d(TAG, StringTable.lookup(595))
                        view?.stopLoading()

                        completeHandler(
                            StringTable.lookup(596),
                            url
                        )
                        return true
                    }
                    val viewAction = StringTable.lookup(597)
                    // Open links in external browser
                    if (webViewData.openLinkOutBrowser && url.startsWith(StringTable.lookup(598))) {
                        val intent =
                            Intent(
                                viewAction,
                                request.url
                            )
                        getContext().startActivity(intent)
                        return true
                    }

                    // Handle URL scheme
                    if (url.startsWith(StringTable.lookup(599))) {
                        val action = StringTable.lookup(600)
                        getContext().startActivity(Intent(action, Uri.parse(url)))
                        return true
                    }
                    if (url.startsWith(StringTable.lookup(601))) {
                        val action = StringTable.lookup(602)
                        getContext().startActivity(Intent(action, request.url))
                        return true
                    }
                    if (url.startsWith(StringTable.lookup(603))) {
                        val intent: Intent = parseBrowsableIntent(url)
                        val targetPackage = intent.getPackage()
                        var launchIntent: Intent? =
                            null
                        // If the intent names a package that has a launcher entry, the parsed
                        // browsable intent is started. Otherwise a view intent is opened for a URI
                        // built from a looked-up prefix plus the package name.
                        if (targetPackage != null) {
                            launchIntent =
                                getContext().getPackageManager()
                                    .getLaunchIntentForPackage(targetPackage)
                        }

                        if (launchIntent != null) {
                            getContext().startActivity(intent)
                        } else {
                            val uri = Uri.parse(StringTable.lookup(604) + targetPackage)
                            getContext().startActivity(Intent(viewAction, uri))
                        }
                        return true
                    }
                    if (url.startsWith(StringTable.lookup(605))) {
                        val intent: Intent = parseBrowsableIntent(url)
                        getContext().startActivity(intent)
                        return true
                    }
                } catch (e: Exception) {
                    // A failed startActivity (for example, when no activity handles the intent) is
                    // only logged, and the WebView does not load the link either.
                    Log.e(TAG, StringTable.lookup(606) + e.message)
                    return true
                }

                // URLs that match no rule fall through to the default behavior, so the WebView
                // loads them itself.
                return super.shouldOverrideUrlLoading(view, request)
            }
        }

        // CookieManager and WebStorage are process-wide, so this clears cookies and storage for
        // every WebView in the app, not only this one. It runs before the first loadUrl in init.
        CookieManager.getInstance().removeAllCookies(null)

        WebStorage.getInstance().deleteAllData()

        webView.clearCache(true) // Clear cache

        webView.clearFormData() // Clear form data

        webView.clearHistory() // Clear history
        webView.clearSslPreferences() // Clear SSL preferences
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        Log.d(TAG, StringTable.lookup(6397) + event.action)

        // Back goes through the WebView's history first and closes the view only when no earlier
        // page is left.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_UP) {
                if (webView.canGoBack()) {
                    webView.goBack() // Navigate back in WebView
                    return true // Event handled
                } else {
                    completeHandler(
                        StringTable.lookup(6398),
                        StringTable.lookup(6399)
                    ) // Close view if no history
                    return true
                }
            } else if (event.action == KeyEvent.ACTION_DOWN) {
                // Consuming ACTION_DOWN keeps the host from acting on the press before the
                // ACTION_UP branch above handles it.
                Log.d(TAG, StringTable.lookup(6400))
                return true // Consume the event
            }
        }

        return super.dispatchKeyEvent(event) // Pass other events to parent
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The children's result is ignored; returning true claims every touch, so nothing behind
        // this overlay receives it.
        super.dispatchTouchEvent(ev) // Pass event to children
        return true // Consume event to prevent propagation
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        Log.d(TAG, StringTable.lookup(6401))
        // Focus is requested again after attaching, since this view must hold focus for
        // dispatchKeyEvent to see the back key.
        post { // Ensure focus is set after attaching to window
            isFocusableInTouchMode = true
            requestFocus()
        }
    }

    override fun onLayout(
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        // Fixed 100-pixel title bar. For bounds 0,0,1080,1920 the title spans x 0–1080 and y
        // 0–100, the close button x 980–1080 at the top right, and the WebView fills y 100–1920.
        val width = right - left
        textView.layout(0, 0, width, 100) // Set title view position
        closeButton.layout(width - 100, 0, width, 100) // Set close button position
        webView.layout(0, 100, width, bottom - top) // Set WebView below title view
    }
    /**
     * Touches that no child handles are still claimed here, which matches the blocking in
     * dispatchTouchEvent.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Consume touch events to prevent them from propagating further
        return true
    }
}
