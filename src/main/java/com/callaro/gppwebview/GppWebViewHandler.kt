/*
 * Opens web pages for the app in one of three ways: an in-app web view, GppCustomTabActivity, or
 * an external app through an intent. The in-app web view is either a fragment over the activity
 * content or GppWebViewActivity. It also checks whether a URL or custom tabs can be handled.
 * Overloads that take an Activity act on it, and overloads without one act on
 * mainFramework.mainActivity. Each open call that takes a callback stores it in the shared
 * webViewComplete field before starting anything, so a later call replaces the callback of an
 * earlier one. It also reads and clears one auth value kept in private shared preferences.
 */
package com.callaro.gppwebview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import com.callaro.commonlibrary.mainFramework
import strings.StringDecoder
import strings.StringTable
import java.net.URISyntaxException

class GppWebViewHandler {
    companion object {
        /**
         * Holds the callback of the most recent openWebView or openCustomTab call. Each call
         * replaces it, except an openWebView refused while one is open.
         */
        var webViewComplete: GppWebViewComplete? = null
        private var methodInvoker: MethodInvoker? = null

        /**
         * Both browser lookups only delegate to GppCustomTabHelper and return its package name as
         * is, null included.
         */
        @JvmStatic
        fun defaultBrowserPackageName(activity: Activity):String? {
            return GppCustomTabHelper.canOpenWebPagePackage(activity)
        }

        @JvmStatic
        fun supportKidBrowserPackageName(activity: Activity): String? {
            return GppCustomTabHelper.getSupportBrowserPackage(activity)
        }

        /**
         * 키즈모드에서 브라우저 패키지 명을 얻어 오기 위해 사용
         */
        @JvmStatic
        fun canUseKidSupportBrowser(activity: Activity): Boolean {
            // A null name and an empty name both count as unavailable; any non-empty package name
            // gives true.
            val packageName = GppCustomTabHelper.getSupportBrowserPackage(activity)
            return !(packageName == null || packageName.isEmpty())
        }

        /**
         * Maps the URL's scheme to an intent, then asks the package manager whether any activity
         * accepts it. False is returned, with a log line, for a scheme no case matches (a URL with
         * no scheme gives a null scheme and also lands there) and for an intent nothing resolves.
         */
        @JvmStatic
        @Throws(URISyntaxException::class)
        fun isIntentAvailable(activity: Activity, strUrl: String): Boolean {
            val TAG = StringDecoder.decode(2820)
            var intent: Intent? = null
            val url = Uri.parse(strUrl)
            when (url.scheme) {
                StringDecoder.decode(2829) -> intent = Intent(StringDecoder.decode(2830), url)
                StringDecoder.decode(2826) -> intent = Intent(StringDecoder.decode(2827), url)
                // This scheme is parsed as a full intent URI, so a malformed string throws
                // URISyntaxException out of the method instead of returning false.
                StringDecoder.decode(2831) -> intent = Intent.parseUri(strUrl, Intent.URI_INTENT_SCHEME)
                // These five schemes all map to the same action.
                StringDecoder.decode(2822), StringDecoder.decode(2823), StringDecoder.decode(2824),
                StringDecoder.decode(2825), StringDecoder.decode(2828) -> intent = Intent(StringDecoder.decode(2821), url)
            }
            if (intent == null) {
                Log.d(TAG, StringDecoder.decode(2833) + strUrl)
                return false
            }
            // MATCH_DEFAULT_ONLY limits the match to activities that accept the default category,
            // which an implicit startActivity requires.
            val resolvedActivity = activity.applicationContext.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
            return if (resolvedActivity != null) {
                true
            } else {
                Log.d(TAG, StringDecoder.decode(2832) + strUrl)
                false
            }
        }

        @JvmStatic
        fun openWebView(activity: Activity, strUrl: String, complete: GppWebViewComplete?) {
            val fragmentManager = activity.fragmentManager
            val fragmentTag = StringDecoder.decode(2847)
            // Only one web view fragment may be attached at a time. When the tagged fragment is
            // already added, the new callback gets an immediate result and webViewComplete keeps
            // its earlier value, so the open web view still reports to its own caller.
            val prevFragment = fragmentManager.findFragmentByTag(fragmentTag)
            if (prevFragment != null && prevFragment.isAdded) {
                Log.d(StringDecoder.decode(2848), StringDecoder.decode(2849))
                complete?.webViewCompleteReceived(StringDecoder.decode(2850), StringDecoder.decode(2849))
                return
            }
            webViewComplete = complete
            val fragment = GppWebViewFragment.newInstance(strUrl)
            val ft = fragmentManager.beginTransaction()
            // The fragment is laid over the activity's content view and put on the back stack, so
            // Back removes it; commit schedules the transaction rather than running it at once.
            ft.add(android.R.id.content, fragment, fragmentTag).addToBackStack(null).commit()
        }

        @JvmStatic
        fun openCustomTab(activity: Activity, strUrl: String, title: String, showTitle: Boolean, complete: GppWebViewComplete?) {
            webViewComplete = complete
            val intent = Intent(activity, GppCustomTabActivity::class.java).apply {
                putExtra(StringDecoder.decode(2836), title)
                putExtra(StringDecoder.decode(2835), strUrl)
                // Only this overload sends the show-title flag; the main-activity openCustomTab
                // sends URL and title only, under keys from StringTable.
                putExtra(StringDecoder.decode(2837), showTitle)
            }
            // The result arrives in this activity's onActivityResult with request code 200, which
            // the main-activity overloads also use.
            activity.startActivityForResult(intent, 200)
        }

        @JvmStatic
        fun openExternalBrowser(activity: Activity, strUrl: String) {
            Log.d(StringDecoder.decode(2841), StringDecoder.decode(2840) + strUrl)
            // Any failure to start, such as no app handling the URL, is only logged with the
            // exception message, so the caller gets no sign that nothing opened.
            try {
                activity.startActivity(Intent(StringDecoder.decode(2842), Uri.parse(strUrl)))
            } catch (e: Exception) {
                Log.e(StringDecoder.decode(2844), StringDecoder.decode(2843) + e.message)
            }
        }

        // The engine's four calls of the other version (GppWebViewHandler.java), on the registered
        // main Activity.
        @JvmStatic
        fun openWebView(url: String, webViewCompleteListener: GppWebViewComplete?) {
            webViewComplete = webViewCompleteListener
            val mainActivity = mainFramework.mainActivity
            val intent = Intent(mainActivity, GppWebViewActivity::class.java)
            intent.putExtra(StringTable.get(2901), url)
            // Request code 200, the same code openCustomTab uses.
            mainActivity.startActivityForResult(intent, 200)
        }

        /**
         * True when at least one installed service resolves the intent, through the application
         * context's package manager with no flags.
         */
        @JvmStatic
        fun canUseCustomTabs(): Boolean {
            val serviceIntent = Intent(StringTable.get(2889))
            val mainActivity = mainFramework.mainActivity
            return mainActivity.applicationContext.packageManager.queryIntentServices(serviceIntent, 0).isNotEmpty()
        }

        @JvmStatic
        fun openCustomTab(url: String, gppTitle: String, webViewCompleteListener: GppWebViewComplete?) {
            // Replaced even when custom tabs are unavailable, so the fallback below goes to this caller.
            webViewComplete = webViewCompleteListener
            if (canUseCustomTabs()) {
                val mainActivity = mainFramework.mainActivity
                val intent = Intent(mainActivity, GppCustomTabActivity::class.java)
                intent.putExtra(StringTable.get(2891), url)
                intent.putExtra(StringTable.get(2892), gppTitle)
                mainActivity.startActivityForResult(intent, 200)
                return
            }
            // No activity starts; the listener is called at once.
            webViewComplete?.webViewCompleteReceived(StringTable.get(2893), StringTable.get(2894))
        }

        @JvmStatic
        fun openExternalBrowser(url: String) {
            Log.d(StringTable.get(2897), StringTable.get(2896) + url)
            // Any exception (no main activity, no app for the intent) is logged and swallowed.
            try {
                val mainActivity = mainFramework.mainActivity
                mainActivity.startActivity(Intent(StringTable.get(2898), Uri.parse(url)))
            } catch (e: Exception) {
                Log.e(StringTable.get(2900), StringTable.get(2899) + e.message)
            }
        }

        @JvmStatic
        fun clearStoredAuthData(activity: Activity) {
            // Removes only the one key. Apply updates the in-memory preferences at once and writes
            // to disk in the background, so a read right after already sees the key gone.
            activity.getSharedPreferences(StringDecoder.decode(2812), Context.MODE_PRIVATE).edit().remove(StringDecoder.decode(2813)).apply()
        }

        /**
         * Read-once: the value is returned and its key removed in the same call, so a second call
         * returns null until the value is stored again. Null is also returned when the key was
         * never set.
         */
        @JvmStatic
        fun getStoredAuthData(activity: Activity): String? {
            val sp = activity.getSharedPreferences(StringDecoder.decode(2816), Context.MODE_PRIVATE)
            val authData: String? = sp.getString(StringDecoder.decode(2817), null)

            // authData를 가져 왔으니 지워 버린다.
            activity.getSharedPreferences(StringDecoder.decode(2816), Context.MODE_PRIVATE).edit().remove(StringDecoder.decode(2817)).apply()

            return authData
        }
    }
}
