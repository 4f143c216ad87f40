/*
 * Watches every activity in the application and checks each newly seen launch Intent for a marker
 * key in its extras. When that key is present and a string extra exists, the string is wrapped
 * into a JSON payload and logged through GppFirebasePush.sendEvent. onActivityCreated and
 * onActivityResumed run the same check, and seenIntents ensures that one Intent produces at most
 * one event across both. All other callbacks do nothing.
 */
package com.callaro.gpppushservice

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.callaro.commonlibrary.Debug
import fidwow.StringTable
import java.util.WeakHashMap

class GppFirebasePushLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    /**
     * Weak keys let entries disappear once an Intent is no longer referenced elsewhere, so this
     * map does not keep old intents alive.
     */
    private val seenIntents = WeakHashMap<Intent, Boolean>()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Log.d(StringTable.get(3118), StringTable.get(3119))
        // Any exception, including a JSONException raised by sendEvent, is logged so that activity
        // creation continues.
        try {
            val intent = activity.intent
            if (intent != null && !seenIntents.containsKey(intent)) {
                // The Intent is marked as seen before its extras are read, so an Intent without
                // extras is also never examined again.
                seenIntents[intent] = true
                val extras = intent.extras ?: return
                if(extras.containsKey(StringTable.get(3120))) {
                    val result = extras.getString(StringTable.get(3121))
                    if(result != null) {
                        // The result is placed between two fixed pieces, and sendEvent must be
                        // able to parse the whole string as a JSON object.
                        val gppPushPayload = StringTable.get(3122) + result + StringTable.get(3123)
                        GppFirebasePush.getInstance().sendEvent(StringTable.get(3124), gppPushPayload)
                    }
                }
            }
        } catch (e: Exception) {
            Debug.Log(StringTable.get(3125) + e.message)
        }
    }
    override fun onActivityStarted(activity: Activity) {}

    /**
     * Catches the launch Intent of an activity that was created before these callbacks were
     * registered, since that activity's onActivityCreated never reached this object.
     */
    override fun onActivityResumed(activity: Activity) {
        Log.d(StringTable.get(3129), StringTable.get(3130))
        val intent = activity.intent
        if (intent != null && !seenIntents.containsKey(intent)) {
            seenIntents[intent] = true
            val extras = intent.extras ?: return
            if(extras.containsKey(StringTable.get(3131))) {
                val result = extras.getString(StringTable.get(3132))
                if(result != null) {
                    val gppPushPayload = StringTable.get(3133) + result + StringTable.get(3134)
                    GppFirebasePush.getInstance().sendEvent(StringTable.get(3135), gppPushPayload)
                }
            }
        }
    }
    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
