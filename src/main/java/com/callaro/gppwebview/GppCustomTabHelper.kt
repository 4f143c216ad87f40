/*
 * Keeps a Custom Tabs service connection and a single pre-created session, and selects which
 * browser package should open a page. When the service connects, the client is warmed up and
 * stored, and a session is created under a lock. GppCustomTabActivity takes that session once
 * through getPreparedSessionOnce. The other methods query PackageManager to check supported
 * browsers in a fixed order, find any app that can handle a web intent, and read a package's
 * version name.
 */
package com.callaro.gppwebview

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import java.util.concurrent.locks.ReentrantLock
import fidwow.StringTable

class GppCustomTabHelper : CustomTabsServiceConnection() {
    /**
     * Warmup takes flags 0. The client is stored before prepareSession, because that method needs
     * it to create a session.
     */
    override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
        client.warmup(0)
        Companion.client = client
        prepareSession()
    }

    /**
     * A disconnect leaves the stored client and session unchanged.
     */
    override fun onServiceDisconnected(name: ComponentName) {
    }

    companion object {
        /**
         * Guards session so that creating it and taking it never interleave.
         */
        private val lock = ReentrantLock()
        private var client: CustomTabsClient? = null
        private var session: CustomTabsSession? = null

        /**
         * Does nothing if a session is already waiting or no client has connected yet. Its only
         * shown caller is the connect callback.
         */
        private fun prepareSession() {
            lock.lock()
            if (session == null) {
                val client = client
                if (client != null) {
                    session = client.newSession(null)
                }
            }
            lock.unlock()
        }

        // 준비된 세션을 한 번만 반환하고 비웁니다.
        @JvmStatic
        fun getPreparedSessionOnce(): CustomTabsSession? {
            // Reads and clears the session together, so two callers can never get the same
            // session.
            lock.lock()
            val ret = session
            session = null
            lock.unlock()
            return ret
        }

        // GPP에서 지원하는 브라우저 목록
        @JvmStatic
        fun getSupportBrowserList() : List<String> {
            // The order matters, because both fallback loops try these packages in this sequence.
            return listOf(StringTable.get(4371), StringTable.get(4372), StringTable.get(4373), StringTable.get(4374), StringTable.get(4375), StringTable.get(4369), StringTable.get(4370))
        }

        // 지원 브라우저를 찾아 반환합니다. 기본 Custom Tabs 브라우저가 목록에 있다면 우선적으로 해당 브라우저를 사용합니다.
        @JvmStatic
        fun getSupportBrowserPackage(context: Context) : String? {
            // 기본 Custom Tabs 브라우저 체크
            val packageName = CustomTabsClient.getPackageName(context, null)
            // Same selection order as GppCustomTabActivity.onCreate, but it only returns the
            // package and does not launch anything.
            if (packageName != null && getSupportBrowserList().contains(packageName))  {
                return packageName
            }

            // 정해진 목록에 존재하는 브라우저를 검사하여 앱 실행 시도를 합니다.
            for (supportPkgName in getSupportBrowserList()) {
                if (isPackageInstalledAndEnabled(context, supportPkgName)) {
                    return supportPkgName
                }
            }

            // Null means no supported browser is usable.
            return null
        }

        // 브라우저가 설치되어 있고 활성화되어 있는지 확인
        @JvmStatic
        fun isPackageInstalledAndEnabled(context: Context, packageName: String): Boolean {
            val packageManager = context.packageManager
            return try {
                // A package that is not present throws NameNotFoundException, which becomes false.
                val packageInfo = packageManager.getPackageInfo(packageName, 0)
                val appInfo = packageInfo.applicationInfo ?: return false
                // The app must be enabled and also carry the FLAG_INSTALLED bit, meaning it is
                // installed for the current user.
                appInfo.enabled && (appInfo.flags and ApplicationInfo.FLAG_INSTALLED != 0)
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }

        // 웹페이지를 열 수 있는 애플리케이션 있는지 확인
        fun canOpenWebPage(context: Context): Boolean {
            val uri: Uri = Uri.parse(StringTable.get(4361))
            val browserIntent = Intent(StringTable.get(4362), uri)
            val pm = context.packageManager
            val resInfo =
                pm.queryIntentActivities(browserIntent, PackageManager.MATCH_DEFAULT_ONLY)
            // True as soon as one resolved entry has activity info; no matches gives false.
            for (info in resInfo) {
                val activityInfo = info.activityInfo ?: continue
                return true
            }
            return false
        }

        // 웹페이지를 열 수 있는 애플리케이션 package name 가져오기
        @JvmStatic
        fun canOpenWebPagePackage(context: Context): String? {
            val uri: Uri = Uri.parse(StringTable.get(4365))
            val browserIntent = Intent(StringTable.get(4366), uri)
            val pm = context.packageManager
            val resInfo =
                pm.queryIntentActivities(browserIntent, PackageManager.MATCH_DEFAULT_ONLY)
            // Returns the package of the first entry in the order PackageManager gives them, or
            // null if nothing matches.
            for (info in resInfo) {
                val activityInfo = info.activityInfo ?: continue
                return activityInfo.packageName
            }
            return null
        }

        /**
         * On API 33 and later this uses the PackageInfoFlags overload, and older versions use the
         * int overload. A null package name returns null, and a missing package throws
         * NameNotFoundException to the caller.
         */
        @JvmStatic
        @Throws(PackageManager.NameNotFoundException::class)
        fun getPackageVersion(context: Context, packageName : String?) : String? {
            if (packageName != null) {
                val packageManager = context.packageManager
                return (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0L))
                } else {
                    @Suppress("DEPRECATION")
                    packageManager.getPackageInfo(packageName, 0)
                }).versionName
            }
            return null
        }
    }
}
