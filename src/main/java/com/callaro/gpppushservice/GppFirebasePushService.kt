/*
 * A Firebase messaging service that lets the base class process each incoming intent first and
 * then forwards the message's data to Analytics. Only intents whose action matches one of the two
 * stored actions are forwarded. The data map becomes a JSON object and is passed to
 * GppFirebasePush.sendEvent, with one event name when the app process is in the foreground or
 * visible, and another otherwise.
 */
package com.callaro.gpppushservice

import android.app.ActivityManager
import android.content.Intent
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.callaro.commonlibrary.Debug
import fidwow.StringTable
import org.json.JSONObject

class GppFirebasePushService : FirebaseMessagingService() {
    private val ACTION_REMOTE_INTENT: String = StringTable.get(7270)
    private val ACTION_DIRECT_BOOT_REMOTE_INTENT: String = StringTable.get(7271)
    /**
     * getMyMemoryState fills the passed object with this process's state; both the FOREGROUND and
     * the VISIBLE importance count as foregrounded.
     */
    private fun isForegrounded(): Boolean {
        val appProcessInfo = ActivityManager.RunningAppProcessInfo()
        ActivityManager.getMyMemoryState(appProcessInfo)
        return (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
                appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE)
    }

    public fun getACTION_DIRECT_BOOT_REMOTE_INTENT() = ACTION_DIRECT_BOOT_REMOTE_INTENT
    public fun getACTION_REMOTE_INTENT() = ACTION_REMOTE_INTENT

    override fun handleIntent(intent: Intent?) {
        // The base class handles every intent before the action filter runs, so normal message
        // delivery is unaffected by the early return.
        super.handleIntent(intent)
        if(intent?.action != ACTION_REMOTE_INTENT && intent?.action != ACTION_DIRECT_BOOT_REMOTE_INTENT)
            return

        val extras = intent.extras
        val data = RemoteMessage(extras).data
        // JSONObject built from the map gives one string value per data key.
        val jsonData = JSONObject(data)
        if(isForegrounded())
        {
            try {
                // getInstance builds the singleton if needed, which requires a default FirebaseApp
                // to exist.
                GppFirebasePush.getInstance().sendEvent(StringTable.get(7273), jsonData.toString())
            }
            catch(e: Exception){
                Debug.Log(StringTable.get(7274))
            }
        }
        else
            GppFirebasePush.getInstance().sendEvent(StringTable.get(7275), jsonData.toString())
    }
}
