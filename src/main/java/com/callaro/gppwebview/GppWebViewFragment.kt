/*
 * Shows a web page inside a fragment, set up from a JSON string passed as an argument, and reports
 * a single result through GppWebViewHandler.webViewComplete. newInstance stores the JSON.
 * onViewCreated parses it into GPPWebViewData, checks the URL's protocol, configures the header,
 * the WebView and the input listeners, and then loads the page. The WebViewClient from
 * getWebViewClient either finishes on a configured scheme or hands certain links to other apps.
 * The close button, back with no history, a scheme match and setup failures all finish through
 * completeHandler, which sends a type and a JSON payload, clears the callback and removes the
 * fragment.
 */
package com.callaro.gppwebview

import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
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

import androidx.constraintlayout.widget.ConstraintLayout

import fidwow.StringTable

import java.net.URL

import org.json.JSONObject

class GppWebViewFragment: Fragment() {

    private val TAG = StringTable.get(238)

    private lateinit var viewGroup: ConstraintLayout
    private lateinit var closeButton: ImageButton
    private lateinit var textView: TextView
    private lateinit var webView: WebView
    /**
     * Assigned only in onViewCreated, before the WebViewClient and listeners that read it are
     * attached.
     */
    private lateinit var webViewData: GPPWebViewData

    companion object {
        /**
         * Keeps the JSON in the arguments Bundle under a StringTable key, which the framework
         * preserves if it recreates the fragment.
         */
        fun newInstance(dataJson: String): GppWebViewFragment {
            return GppWebViewFragment().apply {
                arguments = Bundle().apply {
                    putString(StringTable.get(8133), dataJson)
                }
            }
        }
    }

    /**
     * Runs on the UI thread because it is called from WebViewClient callbacks and listeners. If
     * the fragment is detached, activity is null and nothing is delivered or removed.
     */
    private val completeHandler: (String, String) -> Unit = { type: String, payload: String ->
        activity?.runOnUiThread {
            try {
                // webView is set only after the URL passes validation, so failures before that
                // point report an empty user agent.
                val userAgent = if (this::webView.isInitialized) webView.settings.userAgentString else ""

                val userAgentPattern = StringTable.get(1741).toRegex()
                val result = userAgentPattern.find(userAgent)
                // Uses group 1 of the first regex match, or a fallback table string when the
                // pattern finds nothing.
                val userAgentMatch = result?.groupValues?.get(1) ?: StringTable.get(1743)

                val resultPayload = JSONObject().apply {
                    put(StringTable.get(1744), payload)
                    put(StringTable.get(1745), userAgent)
                    put(StringTable.get(1746), userAgentMatch)
                }
                GppWebViewHandler.webViewComplete?.webViewCompleteReceived(type, resultPayload.toString())
                // Clearing the callback makes the result go out once; a later call reaches null
                // and skips delivery.
                GppWebViewHandler.webViewComplete = null
                // commitAllowingStateLoss lets the removal happen even after the activity has
                // saved its state, where a plain commit would throw.
                fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
            } catch (exception: Exception) {
                val errorMessage = StringTable.get(1748) + exception
                Log.d(TAG, errorMessage)

                GppWebViewHandler.webViewComplete?.webViewCompleteReceived(StringTable.get(1749), errorMessage)
                GppWebViewHandler.webViewComplete = null

                fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
            }
        }
    }

    private fun getWebViewClient(): WebViewClient {
        return object : WebViewClient() {
            /**
             * Load errors are only logged; the page stays open and no result is sent.
             */
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                Log.e(TAG, StringTable.get(9661) + error?.description)
            }

            /**
             * Returning true keeps the WebView from loading the URL itself. Returning false or the
             * super result lets it load in place.
             */
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // A null request gives the text of null here, and the let block below is skipped.
                val url = request?.url.toString()
                Log.d(TAG, StringTable.get(9662) + url)

                request?.url?.let {
                    // Check for custom scheme
                    if (webViewData.schemes.any { scheme -> url.startsWith(scheme) }) {
                        view?.stopLoading()
                        view?.clearCache(true)
                        completeHandler(StringTable.get(9664), url)
                        return true
                    }

                    // Without a view there is no context for launching intents, so the WebView
                    // loads the URL itself.
                    val context: Context = view?.context ?: return false

                    // Handle various URL schemes
                    when {
                        // Only when webViewData openLinkOutBrowser property is set to true
                        webViewData.openLinkOutBrowser && (url.startsWith(StringTable.get(9666)) || url.startsWith(StringTable.get(9667))) -> {
                            // Inside the let block request.url is known to be non-null, so it is
                            // passed to the Intent directly.
                            context.startActivity(Intent(StringTable.get(9665), request.url))
                            return true
                        }

                        // Branches are tried in order and the first matching prefix wins.
                        url.startsWith(StringTable.get(9668)) -> {
                            val intent = Intent(StringTable.get(9669), Uri.parse(url))
                            context.startActivity(intent)
                            return true
                        }

                        url.startsWith(StringTable.get(9670)) -> {
                            val intent = Intent(StringTable.get(9671), request.url)
                            context.startActivity(intent)
                            return true
                        }

                        url.startsWith(StringTable.get(9672)) -> {
                            try {
                                // Takes the target package from the parsed intent. If the package
                                // has a launch intent, the parsed intent is started; otherwise a
                                // URI made of a table prefix plus the package name is opened.
                                val intent = parseBrowsableIntent(url)
                                val packageName = intent.`package`
                                if (packageName != null && context.packageManager.getLaunchIntentForPackage(packageName) != null) {
                                    // Uses the fragment's startActivity, which throws when the
                                    // fragment is not attached; the catch below handles that,
                                    // along with a missing target activity.
                                    startActivity(intent)
                                } else {
                                    val marketIntent = Intent(StringTable.get(9665), Uri.parse(StringTable.get(9673) + packageName))
                                    startActivity(marketIntent)
                                }
                            } catch (exception: Exception) {
                                Log.e(TAG, StringTable.get(9674) + exception.message)
                            }
                            // Returns true even after a failure, so the WebView never tries to
                            // load this URL itself.
                            return true
                        }

                        url.startsWith(StringTable.get(9675)) -> {
                            // A malformed link or one no app handles is only logged, as above.
                            try {
                                val intent = parseBrowsableIntent(url)
                                startActivity(intent)
                            } catch (exception: Exception) {
                                Log.e(TAG, StringTable.get(9674) + exception.message)
                            }
                            return true
                        }
                    }
                }

                return super.shouldOverrideUrlLoading(view, request)
            }
        }
    }

    /**
     * Builds an Intent from an intent-scheme URI that can reach only activities declaring
     * BROWSABLE. Clearing component and selector removes any explicit target the URI names. The
     * mask drops the four URI-permission grant flags: flags holding FLAG_GRANT_READ_URI_PERMISSION
     * and FLAG_ACTIVITY_NEW_TASK come back as FLAG_ACTIVITY_NEW_TASK alone. A malformed URI makes
     * parseUri throw, and both callers catch that.
     */
    private fun parseBrowsableIntent(url: String): Intent {
        val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.component = null
        intent.selector = null
        intent.flags = intent.flags and (
            Intent.FLAG_GRANT_READ_URI_PERMISSION or
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                Intent.FLAG_GRANT_PREFIX_URI_PERMISSION
            ).inv()
        return intent
    }

    /**
     * Finishes with a fixed type and payload taken from the table.
     */
    private fun onCloseButtonClick() {
        Log.d(TAG, StringTable.get(239))
        completeHandler(StringTable.get(240), StringTable.get(241))
    }

    /**
     * Hides the status and navigation bars in sticky immersive mode, where a swipe shows them only
     * briefly. The LAYOUT flags lay content out as if the bars were absent, so it does not shift
     * when they appear.
     */
    fun applyImmersiveMode(view: View) = view.setSystemUiVisibility(
        (
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            ),
    )

    /**
     * Returns true when the WebView uses back to return to the previous page. Otherwise it reports
     * completion and returns false, so the caller can also act on back.
     */
    fun onBackPressed(): Boolean {
        // Check if webView is initialized and handle back navigation
        if (this::webView.isInitialized) {
            if (webView.canGoBack()) {
                webView.goBack()
                return true
            }
        }

        // If not handled, invoke completeHandler and return false
        completeHandler(StringTable.get(256), StringTable.get(257))
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.gpp_web_view, container, false)
    }

    /**
     * Asks for focus again on every resume so the root view keeps getting the back-key events its
     * listener handles.
     */
    override fun onResume() {
        super.onResume()

        Log.d(TAG, StringTable.get(260))

        view?.isFocusableInTouchMode = true
        view?.requestFocus()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val completeState = StringTable.get(261)
        super.onViewCreated(view, savedInstanceState)
        // A missing argument makes dataJson!! throw, and the catch turns that into a completion
        // carrying the error text.
        val dataJson = arguments?.getString(StringTable.get(263))
        try {
            webViewData = GPPWebViewData.deserializeJson(dataJson!!)
            Log.d(TAG, StringTable.get(264) + dataJson)
        } catch (exception: Exception) {
            val errorMessage = StringTable.get(278) + exception.message
            Log.e(TAG, errorMessage)
            completeHandler(completeState, errorMessage)
            // Returning here leaves the views and webView uninitialized, so later code must not
            // touch them.
            return
        }

        // Only a URL that java.net.URL can parse and whose protocol equals one of two table
        // strings is loaded; anything else reports completeState with an error.
        val isUrlValid = try {
            val url = URL(webViewData.url)
            url.protocol == StringTable.get(266) || url.protocol == StringTable.get(267)
        } catch (exception: Exception) {
            false
        }
        if (isUrlValid) {
            // Custom webview layout.
            viewGroup = view.findViewById(R.id.root_container)

            // Webview header.
            textView = view.findViewById(R.id.webview_header_text)
            closeButton = view.findViewById(R.id.webview_close_button)
            closeButton.setOnClickListener {
                onCloseButtonClick()
            }
            val layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
            ).apply {
                // The margin values are used as raw pixels, with no density conversion.
                setMargins(
                    webViewData.marginLeft,
                    webViewData.marginTop,
                    webViewData.marginRight,
                    webViewData.marginBottom,
                )
            }
            viewGroup.layoutParams = layoutParams

            textView.text = webViewData.title

            // Setup the webview
            webView = view.findViewById(R.id.gppWebview)
            val webSettings: WebSettings = webView.settings

            webSettings.javaScriptEnabled = true
            webSettings.loadWithOverviewMode = true
            webSettings.useWideViewPort = true
            // LOAD_NO_CACHE and the clearing calls below start each page without earlier state.
            webSettings.cacheMode = WebSettings.LOAD_NO_CACHE

            webSettings.builtInZoomControls = webViewData.zoom
            webSettings.domStorageEnabled = true
            // Appends to the default user agent rather than replacing it; completeHandler later
            // reports this combined string.
            webSettings.userAgentString += webViewData.userAgent
            webView.webViewClient = getWebViewClient()
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            // The cookie and web storage clearing applies to all WebViews in the app, not just
            // this one.
            CookieManager.getInstance().removeAllCookies(null)
            WebStorage.getInstance().deleteAllData()
            webView.clearCache(true)
            webView.clearFormData()
            webView.clearHistory()
            webView.clearSslPreferences()
            // Compares the value with enum ordinals; any other value keeps the WebView's default
            // background.
            when (webViewData.backgroundColor) {
                GppWebViewBackgroundColor.WHITE.ordinal -> webView.setBackgroundColor(Color.WHITE)
                GppWebViewBackgroundColor.BLACK.ordinal -> webView.setBackgroundColor(Color.BLACK)
                else -> {
                    // do nothing.
                }
            }

            // -----------------------------------------------------------------------------
            // Added onKeyListener to handle back navigation events.
            view.setOnFocusChangeListener { _, hasFocus ->
                Log.d(TAG, StringTable.get(244) + hasFocus)
            }
            view.isFocusableInTouchMode = true
            view.requestFocus()
            // Consumes both DOWN and UP for the back key so the activity does not also handle it.
            // The action runs on UP: go back in history, or finish when there is none. The
            // listener only fires while the root view has focus.
            view.setOnKeyListener(
                object : View.OnKeyListener {
                    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (event.action == KeyEvent.ACTION_UP) {
                                Log.d(StringTable.get(246), StringTable.get(247))
                                if (webView.canGoBack()) {
                                    webView.goBack()
                                } else {
                                    completeHandler(StringTable.get(249), StringTable.get(250))
                                }
                                return true
                            }
                            if (event.action == KeyEvent.ACTION_DOWN) {
                                return true
                            }
                        }
                        return false
                    }
                },
            )

            // A touch in the page would move focus into the WebView and cut off the root view's
            // key listener, so focus is taken back on press and release. Returning false still
            // lets the WebView handle the touch.
            webView.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_UP) {
                    Log.d(TAG, StringTable.get(253))
                    view.requestFocus()
                }
                false
            }

            // -----------------------------------------------------------------------------

            Log.d(TAG, StringTable.get(276) + webViewData.url)

            // Loading starts only after the client, settings and listeners are in place, so the
            // first navigation already passes through shouldOverrideUrlLoading.
            webView.loadUrl(webViewData.url)
        } else {
            // An invalid URL finishes at once with the same completeState used for parse failures.
            val errorMessage = StringTable.get(277)
            Log.d(TAG, errorMessage)
            completeHandler(completeState, errorMessage)
        }
    }

    /**
     * Requires onViewCreated to have passed URL validation, because these lateinit views are
     * assigned only on that path.
     */
    fun setWebViewVisibility(visibility: Int) {
        webView.setVisibility(visibility)
        closeButton.setVisibility(visibility)
        textView.setVisibility(visibility)
    }
}
