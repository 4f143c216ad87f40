/*
 * Launches a URL in a Custom Tab or a browser and reports how the attempt ended. onCreate reads
 * the URL, callback scheme and fallback flag from the starting intent, then picks a browser
 * through GppCustomTabHelper. The browser's own callback arrives through onNewIntent and parseUri.
 * A later onResume means the user came back without one. Every outcome goes through
 * completeHandler, which sends a status and a JSON payload to GppWebViewHandler.webViewComplete
 * and then finishes this activity.
 */
package com.callaro.gppwebview

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import com.callaro.gppwebview.GppCustomTabHelper.Companion.canOpenWebPage
import com.callaro.gppwebview.GppCustomTabHelper.Companion.canOpenWebPagePackage
import com.callaro.gppwebview.GppCustomTabHelper.Companion.getPackageVersion
import com.callaro.gppwebview.GppCustomTabHelper.Companion.getSupportBrowserList
import com.callaro.gppwebview.GppCustomTabHelper.Companion.isPackageInstalledAndEnabled
import org.json.JSONObject
import fidwow.StringTable

class GppCustomTabActivity : AppCompatActivity() {
    /**
     * Package and version of the app chosen to show the page; both stay null until a launch path
     * picks one, and completeHandler puts them in every report.
     */
    private var openBrowserPackageName: String? = null
    private var openBrowserVersion: String? = null

    /**
     * Stays false through the first onResume, which follows the launch in onCreate; only later
     * resumes see it true.
     */
    private var customTabsInit = false
    private var url: String? = null
    private var callbackScheme: String? = null
    private var useUnSupportBrowser = false
    val TAG = StringTable.get(4464)

    /**
     * Any result delivered to this activity ends it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, StringTable.get(4490))
        // A non-null saved state means the system recreated the activity, so it finishes instead
        // of opening the page a second time.
        if (savedInstanceState == null) {
            Log.d(TAG, StringTable.get(4491))
            setContentView(R.layout.activity_gpp_customtab)

            try {
                // 활동이 호출되었을 때, Intent에 있는 URL을 가져옵니다.
                useUnSupportBrowser = intent.getBooleanExtra(StringTable.get(4492), false)
                url = intent.getStringExtra(StringTable.get(4493))
                callbackScheme = intent.getStringExtra(StringTable.get(4494))
                Log.d(TAG, StringTable.get(4495) + url)
                // A missing or empty URL is reported before any browser lookup.
                if (url.isNullOrEmpty()) {
                    completeHandler.invoke(StringTable.get(4496), StringTable.get(4497))
                    finish()
                    return
                }
                Log.d(TAG, StringTable.get(4498) + callbackScheme)
            } catch (e: Exception) {
                Log.d(TAG, StringTable.get(4499) + e.message)
                // No finish call is needed here because completeHandler finishes the activity
                // after reporting.
                completeHandler.invoke(StringTable.get(4500), StringTable.get(4499) + e.message)
                return
            }

            runOnUiThread {
                try {
                    if (baseContext == null) {
                        Log.d(TAG, StringTable.get(4466))
                        finish()
                    }
                    // The helper hands out its session once and clears it, so a second launch gets
                    // null unless the service connected again in between; the builder accepts a
                    // null session.
                    val session = GppCustomTabHelper.getPreparedSessionOnce()
                    val customTabsIntent = CustomTabsIntent.Builder(session).build()
                    Log.d(TAG, StringTable.get(4468) + url)

                    // 전달 전 미리 Package를 지정합니다.
                    // [ANDROID_INTENT]를 사용하여 적합한 [PACKAGE]에 우선으로 열리도록 합니다.
                    val packageName = CustomTabsClient.getPackageName(baseContext, null)
                    // First choice is the device's default Custom Tabs provider, but only when it
                    // is in the supported list.
                    if (packageName != null && getSupportBrowserList().contains(packageName))  {
                        openBrowserPackageName = packageName
                        openBrowserVersion = getPackageVersion(baseContext, openBrowserPackageName)
                        customTabsIntent.intent.setPackage(packageName)
                        customTabsIntent.launchUrl(this, Uri.parse(url))
                        return@runOnUiThread
                    }
                    // 정해진 목록에 존재하는 브라우저를 검사하여 앱 실행 시도를 합니다.
                    for (packageName in getSupportBrowserList()) {
                        customTabsIntent.intent.setPackage(packageName)
                        if(isPackageInstalledAndEnabled(baseContext, packageName)) {
                            openBrowserPackageName = packageName
                            openBrowserVersion = getPackageVersion(baseContext, openBrowserPackageName)
                            customTabsIntent.launchUrl(this, Uri.parse(url))
                            return@runOnUiThread
                        }
                    }

                    // 지원되지 않는 브라우저로 전송을 허용하는 경우
                    if(useUnSupportBrowser) {
                        // 웹 페이지를 열 수 있는 앱으로 전송 시도합니다.
                        if (canOpenWebPage(baseContext)) {
                            openBrowserPackageName = canOpenWebPagePackage(baseContext)
                            openBrowserVersion = getPackageVersion(baseContext, openBrowserPackageName)
                            // Clears any package left over from the loop, so the system may pick
                            // any handler for the URL.
                            customTabsIntent.intent.setPackage(null)
                            customTabsIntent.launchUrl(this, Uri.parse(url))
                            return@runOnUiThread
                        } else {
                            // 지원되지 않은 브라우저이며, 웹 페이지를 열 수 있는 앱도 없는 경우
                            Log.d(TAG, StringTable.get(4472))
                            completeHandler.invoke(StringTable.get(4471), StringTable.get(4470))
                            finish()
                        }
                    } else {
                        // 정해진 목록에 존재하는 브라우저 중 실행이 가능한 브라우저가 없는 경우
                        Log.d(TAG, StringTable.get(4472))
                        completeHandler.invoke(StringTable.get(4471), StringTable.get(4470))
                        finish()
                    }
                } catch (e: Exception) {
                    // Exceptions from the lookup or the launch are reported, and completeHandler
                    // then finishes the activity.
                    Log.d(TAG, StringTable.get(4473) + e.message)
                    completeHandler.invoke(StringTable.get(4474), StringTable.get(4473) + e.message)
                }
            }
        } else {
            finish()
        }
    }

    /**
     * Returning from the browser through the callback URI brings this activity back here, when its
     * launch mode reuses the running instance.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.d(TAG, StringTable.get(4501))
        if (intent != null) {
            intent.data?.let { parseUri(it) }
        }
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, StringTable.get(4502))
        // If onNewIntent has already reported, webViewComplete is null by now, so this call only
        // finishes the activity.
        if(customTabsInit) {
            Log.d(TAG, StringTable.get(4503))
            runOnUiThread {
                completeHandler.invoke(StringTable.get(4476), StringTable.get(4477))
                finish()
            }
        }
        customTabsInit = true
    }

    /**
     * Runs on the UI thread, sends the status code with a JSON object of message, browser package
     * and browser version to the registered listener, and always finishes the activity.
     */
    val completeHandler: (statusCode: String, statusMessage: String) -> Unit = { statusCode, statusMessage ->
        runOnUiThread {
            try {
                if (GppWebViewHandler.webViewComplete != null) {
                    val jsonObject = JSONObject().apply {
                        put(StringTable.get(6834), statusMessage)
                        put(StringTable.get(6835), openBrowserPackageName)
                        put(StringTable.get(6836), openBrowserVersion)
                    }
                    GppWebViewHandler.webViewComplete?.webViewCompleteReceived(statusCode, jsonObject.toString())
                    // Clearing the listener makes the first report the only one, so later calls
                    // such as the one from onResume only finish the activity.
                    GppWebViewHandler.webViewComplete = null
                }
            } catch (e: Exception) {
                Log.d(TAG, StringTable.get(6838) + e)
            }
            finish()
        }
    }

    // 애플리케이션 내부에서 Custom Tab 대상이 아닌 url을 열기 위해 실행된 앱에서
    // Gpp 앱으로 돌아오는 경우 아래 로직이 실행될 것입니다.
    private fun parseUri(uri: Uri) {
        Log.d(TAG, StringTable.get(4478) + uri)
        try {
            if (callbackScheme == null || !uri.toString().startsWith(callbackScheme.toString())) {
                Log.d(TAG, StringTable.get(4484))
                completeHandler.invoke(StringTable.get(4485), uri.toString())
            } else {
                Log.d(TAG, StringTable.get(4480))
                // Stores the full callback URI in private preferences before the report goes out.
                getSharedPreferences(StringTable.get(4481), Context.MODE_PRIVATE).edit()
                    .putString(StringTable.get(4482), uri.toString()).apply()
                completeHandler.invoke(StringTable.get(4483), uri.toString())
                // Returning skips the finish below, because completeHandler already finishes the
                // activity.
                return
            }
        } catch (e:Exception) {
            val message = StringTable.get(4486) + e
            Log.d(TAG, message)
            runOnUiThread {
                completeHandler.invoke(StringTable.get(4489), message)
                finish()
            }
        }
        // Reached after the non-matching branch.
        finish()
    }
}
