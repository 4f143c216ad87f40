/*
 * Gathers device and install details: a settings-based device ID, OS version text, hardware and
 * memory figures as JSON, a display name, a timestamped guest ID and the installer package.
 * getAndroidID takes its context from the given activity or from mainFramework.mainActivity. It
 * returns a fixed G_2.a default when no context is usable or the lookup throws, and getGuestID
 * builds on it, so both share that path. getDeviceHardwareInfo reads memory only when an activity
 * is passed.
 */
package com.callaro.commonlibrary

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import fidwow.G_2
import org.json.JSONException
import org.json.JSONObject

class GppCommon
{
    companion object
    {
        /**
         * @p activity  액티비티.
         *          널일경우 mainFramework 의 메인 액티비티를 사용하고 실패시 디폴트 값을 반환한다.
         * @return  해당 디바이스의 고유한 아이디를 반환하거나  디폴트 값을 반환한다.
         */
        //사용예>
        // GppCommon.getAndroidID(본 액티비티);		액티비티 있는 경우
        // GppCommon.getAndroidID(mainFramework.getMainActivity());		액티비티 없는 경우
        @JvmStatic
        fun getAndroidID(activity: Activity? = null): String
        {
            // The default is computed up front so both failure paths below return the same value.
            val def = G_2.a(546)
            var context : Context? = activity
            // A null activity falls back to mainFramework.mainActivity, which must already be
            // initialized.
            if (context == null ) {
                // mainActivity yields mainFramework's activity once init has run, otherwise
                // unityFramework's.
                context = mainFramework.mainActivity
            }
            if ( context != null ) {
                try {
                    // Exceptions here are swallowed and fall through to the default.
                    return Settings.Secure.getString(context.contentResolver, G_2.a(544))
                }
                catch (e: Exception) {}
            }
            return def
        }

        //폰 OS 버젼 육안 확인
        @JvmStatic
        fun getAndroidOSInfo(): String
        {
            return G_2.a(547) + Build.VERSION.RELEASE + G_2.a(548) + Build.VERSION.SDK_INT
        }

        @Throws(JSONException::class)
        @JvmStatic
        fun getDeviceHardwareInfo(activity: Activity? = null): String?
        {
            // JSONObject.put returns the same object, so both the chain and run end on it, and
            // toString serialises all keys.
            return JSONObject().put(G_2.a(549), Build.MODEL)
                                    .put(G_2.a(550), Build.MANUFACTURER)
                                    .put(G_2.a(551), Build.BRAND)
                                    .put(G_2.a(552), Build.BOARD)
                                    .put(G_2.a(553), Build.HARDWARE)
                                    .run {
                                        if (activity == null) {
                                            // Without an activity both memory keys are still
                                            // written as 0, which keeps the JSON shape fixed.
                                            put(G_2.a(555), 0)
                                            put(G_2.a(554), 0)
                                        }
                                        else {
                                            val memInfo = ActivityManager.MemoryInfo()
                                            (activity.getSystemService(G_2.a(556)) as ActivityManager).getMemoryInfo(memInfo)
                                            // availMem and totalMem are byte counts filled in by
                                            // getMemoryInfo.
                                            put(G_2.a(555),memInfo.availMem)
                                            put(G_2.a(554),memInfo.totalMem)
                                        }
                                    }.toString()
        }

        @JvmStatic
        val deviceName: String?
        get() = try
        {
            Build.MANUFACTURER + " " + Build.MODEL
        }
        catch (e: Exception)
        {
            G_2.a(559)
        }

        /**
         * @return 안드로이드 ID 와 현재 시각으로 만든 게스트 ID, 실패시 디폴트 값.
         *
         * @usage     GppCommon.getGuestID(mainFramework.getMainActivity());
         */
        @JvmStatic
        fun getGuestID(activity: Activity? = null): String
        {
            try
            {
                val id = getAndroidID(activity)
                if (id.isNotEmpty())
                {
                    // For example, ID abc at 1700000000000 ms, with no G_2.a(560) match, becomes
                    // abc#1700000000000; calls in the same millisecond give equal IDs.
                    return id.replace(G_2.a(560), G_2.a(561)) + "#" + System.currentTimeMillis()
                }
            }
            catch (e: Exception)
            {
            }

            // Reached for an empty ID or any exception.
            return G_2.a(562)
        }

        // 설치한 스토어의 패키지명, 없으면 디폴트 값
        @Throws(PackageManager.NameNotFoundException::class)
        @JvmStatic
        fun getInstallSource(activity: Activity): String?
        {
            val pm = activity.packageManager
            var sourceInfo: String? = null

            // Below API 30 the older getInstallerPackageName is used; from R on,
            // getInstallSourceInfo is used, which may throw NameNotFoundException.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                sourceInfo = pm.getInstallerPackageName(activity.packageName)
            else
                sourceInfo = pm.getInstallSourceInfo(activity.packageName).installingPackageName

            if (sourceInfo == null) {
                // A null installer, which happens when none is recorded, is replaced by a fixed
                // default.
                sourceInfo = G_2.a(564)
            }
            return sourceInfo
        }
    }

}
