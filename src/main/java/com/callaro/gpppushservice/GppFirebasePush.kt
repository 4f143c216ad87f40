/*
 * Connects Firebase Messaging and Analytics to a host that supplies an activity and an
 * IGppPushEventComplete listener, as a single shared instance. init must run first: it stores the
 * activity and listener and sets isInitialized, which the permission and token methods check
 * before doing anything. Results reach the listener as JSON strings built from a GppCommonResponse
 * that carries a code and an embedded model. Permission requests that need user input go through
 * GppPermissionActivity, which reports back through setPermissionIsGranted. sendEvent turns a JSON
 * object into an Analytics event and is also called by the lifecycle callbacks and the messaging
 * service.
 */
package com.callaro.gpppushservice

import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import com.callaro.commonlibrary.Debug
import com.callaro.commonlibrary.models.GppCommonResponse
import com.callaro.gpppushservice.models.GppGetPushPermissionModel
import com.callaro.gpppushservice.models.GppGetPushTokenModel
import fidwow.StringTable
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import kotlin.reflect.typeOf
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import org.json.JSONObject

class GppFirebasePush private constructor() {
    companion object {
        private var instance: GppFirebasePush? = null
        @JvmStatic
        fun getInstance(): GppFirebasePush {
            if (instance == null)
                instance = GppFirebasePush()
            return instance!!
        }
    }

    val TAG = StringTable.get(3602)
    /**
     * Set to true only by init, and never reset; getPushPermission, getPushToken and
     * setPermissionIsGranted return early while it is false.
     */
    var isInitialized = false

    /**
     * One shared callbacks object, so a given Intent is examined by a single seenIntents map for
     * the whole application.
     */
    private val firebasePushLifecycleCallbacks = GppFirebasePushLifecycleCallbacks()
    private var pushEventListener: IGppPushEventComplete? = null
    /**
     * Assigned by init; the methods below dereference it with !!, so calling them before init
     * throws NullPointerException.
     */
    var mainActivity: Activity? = null

    /**
     * Runs when getInstance first builds the object, so a default FirebaseApp must already exist
     * at that moment; FirebaseApp.getInstance() throws IllegalStateException otherwise.
     */
    init {
        val application = FirebaseApp.getInstance().applicationContext as Application
        application.registerActivityLifecycleCallbacks(firebasePushLifecycleCallbacks)
    }

    /**
     * Returns true when the request was handled, not whether permission is held; the answer goes
     * to onPermissionGranted, at once if known, otherwise later from GppPermissionActivity.
     */
    fun getPushPermission(): Boolean {
        if(!isInitialized) {
            Debug.Log(TAG, StringTable.get(3610))
            return false
        }

        if(pushEventListener == null)
        {
            Debug.Log(TAG, StringTable.get(3611))
            return false
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(mainActivity!!.baseContext, StringTable.get(3614)) ==
                    PackageManager.PERMISSION_GRANTED
                ) {
                    val gppCommonResponse = GppCommonResponse(0, StringTable.get(3613))
                    gppCommonResponse.setJsonObject(
                        Json.encodeToJsonElement(
                            Json.serializersModule.serializer(typeOf<GppGetPushPermissionModel>()),
                            GppGetPushPermissionModel(true)
                        )
                    )
                    pushEventListener!!.onPermissionGranted(gppCommonResponse.toJsonString())
                } else {
                    // The method returns true before the activity starts; the user's answer
                    // arrives later through setPermissionIsGranted.
                    mainActivity!!.runOnUiThread {
                        val intent = Intent(mainActivity, GppPermissionActivity::class.java)
                        mainActivity!!.startActivity(intent)
                    }
                }
            } else {
                // Below API 33 there is no runtime request, so granted is reported
                // unconditionally.
                val gppCommonResponse = GppCommonResponse(0, StringTable.get(3613))
                gppCommonResponse.setJsonObject(
                    Json.encodeToJsonElement(
                        Json.serializersModule.serializer(typeOf<GppGetPushPermissionModel>()),
                        GppGetPushPermissionModel(true)
                    )
                )
                pushEventListener!!.onPermissionGranted(gppCommonResponse.toJsonString())
            }

            return true
        }
        catch (e:Exception) {
            Debug.Log(e.message.toString())
            return false
        }
    }

    /**
     * Returns true once the token request is started; the token or the error reaches
     * onTokenReceived asynchronously on completion.
     */
    fun getPushToken(): Boolean {
        if(!isInitialized) {
            Debug.Log(TAG, StringTable.get(3615))
            return false
        }

        if(pushEventListener == null)
        {
            Debug.Log(TAG, StringTable.get(3616))
            return false
        }

        val notificationManager =
            mainActivity!!.getSystemService(StringTable.get(3617)) as NotificationManager
        val channelName = StringTable.get(3619)
        val channelId = StringTable.get(3620)
        val importance = NotificationManager.IMPORTANCE_HIGH
        val mChannel = NotificationChannel(channelId, channelName, importance)
        mChannel.enableVibration(true)
        mChannel.enableLights(true)
        // Android reads this pattern as off, on, off in milliseconds: wait 100, vibrate 200, wait
        // 300.
        mChannel.vibrationPattern = longArrayOf(100, 200, 300)
        notificationManager.createNotificationChannel(mChannel)
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener { task ->
                var gppCommonResponse: GppCommonResponse

                // On failure the code is -999 and the text is the exception message; if that
                // message is null, toString() yields the text "null".
                if (task.isSuccessful)
                    gppCommonResponse = GppCommonResponse(
                        0,
                        StringTable.get(3607)
                    )
                else
                    gppCommonResponse = GppCommonResponse(
                        -999,
                        task.exception?.localizedMessage.toString()
                    )

                val generatedToken: String
                // Only a successful task embeds a GppGetPushTokenModel; the failure response
                // carries no JSON object.
                if (task.isSuccessful) {
                    generatedToken = task.result
                    gppCommonResponse.setJsonObject(
                        Json.encodeToJsonElement(
                            Json.serializersModule.serializer(typeOf<GppGetPushTokenModel>()),
                            GppGetPushTokenModel(generatedToken)
                        )
                    )
                }

                pushEventListener!!.onTokenReceived(
                    gppCommonResponse.toJsonString()
                )
            }

        return true
    }

    /**
     * A second call returns false and leaves the stored listener and activity unchanged; if
     * initializeApp throws, the error is logged and false is returned, but the listener and
     * activity set below stay stored.
     */
    fun init(mainActivity: Activity,
             pushKey: String,
             projectId: String,
             applicationId: String,
             databaseUrl: String,
             listener: IGppPushEventComplete
    ): Boolean
    {
        if(isInitialized) {
            Debug.Log(StringTable.get(3627))
            return false
        }

        Debug.Log(StringTable.get(3628))
        this.pushEventListener = listener
        this.mainActivity = mainActivity

        val instances = FirebaseApp.getApps(mainActivity)
        // When getApps returns a non-empty list, the given keys are not applied and init succeeds as
        // is. The listener and activity are already stored at this point.
        if(instances.isNotEmpty())
        {
            isInitialized = true
            return true
        }

        try {
            val options = FirebaseOptions.Builder()
                .setDatabaseUrl(databaseUrl)
                .setProjectId(projectId)
                .setApiKey(pushKey)
                .setApplicationId(applicationId).build()

            FirebaseApp.initializeApp(mainActivity, options)
            isInitialized = true
        }
        catch (e:Exception) {
            Debug.Log(e.message.toString())
        }

        return isInitialized
    }

    /**
     * Not the negation of isPushPermissionGranted: below API 33 this can be true when
     * notifications are switched off in settings, while isPushPermissionGranted still returns
     * true.
     */
    fun isPushPermissionDenied(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return if (ContextCompat.checkSelfPermission(mainActivity!!.baseContext, StringTable.get(3631)) ==
                PackageManager.PERMISSION_DENIED) {
                true
            } else false
        }

        val notificationManager =
            mainActivity!!.getSystemService(StringTable.get(3632)) as NotificationManager
        return !notificationManager.areNotificationsEnabled()
    }

    /**
     * Below API 33 this returns true whatever the notification settings are.
     */
    fun isPushPermissionGranted(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return if (ContextCompat.checkSelfPermission(mainActivity!!.baseContext, StringTable.get(3634)) ==
                PackageManager.PERMISSION_GRANTED) {
                true
            } else false
        }

        return true
    }

    /**
     * Below API 33 there is no runtime prompt, so no rationale is ever shown.
     */
    fun isShouldShowRequestPermissionRationale(): Boolean
    {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            ActivityCompat.shouldShowRequestPermissionRationale(mainActivity!!, StringTable.get(3635))
        else
            false
    }

    fun notificationSettingOreo(context: Context): Intent {
        val intent = Intent()

        // FLAG_ACTIVITY_NEW_TASK is required because presentNotificationSetting starts this intent
        // from a non-Activity context.
        intent.action = StringTable.get(3637)
        intent.putExtra(StringTable.get(3638), context.packageName)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        return intent
    }

    fun notificationSettingOreoLess(context: Context): Intent {
        val intent = Intent()

        intent.action = StringTable.get(3640)
        intent.putExtra(StringTable.get(3641), context.packageName)

        // Same shape as notificationSettingOreo, but also carries the app's uid under a third key.
        val ai = context.applicationInfo
        val uid: Int? = ai?.uid
        intent.putExtra(StringTable.get(3642), uid)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        return intent
    }

    /**
     * Returns false when startActivity throws, for example with ActivityNotFoundException when no
     * activity handles the action.
     */
    fun presentNotificationSetting() : Boolean {
        val context = mainActivity!!.baseContext!!

        val intent: Intent = notificationSettingOreo(context)

        try {
            context.startActivity(intent)
            return true
        } catch (e: Exception) {
            Debug.Log(e.message.toString())
        }

        return false
    }

    /**
     * eventValue must be a JSON object, or JSONObject throws JSONException. Every top-level value
     * is flattened to text: {"a":1,"b":{"c":2}} gives a="1" and b="{"c":2}".
     */
    fun sendEvent(eventName: String, eventValue: String) {
        val receiveValue = JSONObject(eventValue)
        val firebaseReceiveValue = Bundle()
        val iter: Iterator<String> = receiveValue.keys()
        while (iter.hasNext()){
            val key = iter.next()
            val value = receiveValue.get(key).toString()
            firebaseReceiveValue.putString(key, value)
        }

        // Uses the FirebaseApp context rather than mainActivity, so this works before init as long
        // as a default FirebaseApp exists.
        FirebaseAnalytics.getInstance(FirebaseApp.getInstance().applicationContext).logEvent(eventName, firebaseReceiveValue)
    }

    /**
     * Reports refusal as well as grant through onPermissionGranted; the flag inside
     * GppGetPushPermissionModel tells the two apart.
     */
    fun setPermissionIsGranted(isGranted: Boolean)
    {
        if (!isInitialized) {
            Debug.Log(TAG, StringTable.get(3646))
            return
        }

        if(pushEventListener == null) {
            Debug.Log(TAG, StringTable.get(3647))
            return
        }

        val gppCommonResponse = GppCommonResponse(
            0,
            StringTable.get(3648)
        )
        gppCommonResponse.setJsonObject(
            Json.encodeToJsonElement(
                Json.serializersModule.serializer(typeOf<GppGetPushPermissionModel>()),
                GppGetPushPermissionModel(isGranted)
            )
        )

        pushEventListener!!.onPermissionGranted(gppCommonResponse.toJsonString())
    }
}
