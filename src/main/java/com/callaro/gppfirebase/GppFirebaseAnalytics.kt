/*
 * Wraps Firebase Analytics in a lazily created single instance. init stores the activity and an
 * analytics instance with collection enabled, and the other methods forward user IDs, properties
 * and events to that instance. sendEvent and setUserProperty fall back to an instance bound to the
 * shared app context when init has not run. setUserId and addCommonEventParameters throw
 * NullPointerException unless init ran first.
 */
package com.callaro.gppfirebase

import app.AppContext

import android.app.Activity
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

import org.json.JSONException
import org.json.JSONObject

class GppFirebaseAnalytics {
    var firebaseAnalytics: FirebaseAnalytics? = null
    var mainActivity: Activity? = null

    companion object {
        private var instance: GppFirebaseAnalytics? = null

        @JvmStatic
        fun getInstance(): GppFirebaseAnalytics {
            if (instance == null) {
                instance = GppFirebaseAnalytics()
            }
            return instance!!
        }
    }

    /**
     * A later call replaces both the stored activity and the analytics instance.
     */
    fun init(activity: Activity) {
        mainActivity = activity
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity)
        firebaseAnalytics!!.setAnalyticsCollectionEnabled(true)
    }

    fun setUserId(userId: String) {
        firebaseAnalytics!!.setUserId(userId)
    }

    /**
     * Every value is turned into a string, so {"level":3} logs level as "3". Malformed JSON throws
     * JSONException before anything is logged.
     */
    @Throws(JSONException::class)
    fun sendEvent(eventName:String, eventParameters: String) {
        val params = JSONObject(eventParameters)
        val bundle = Bundle()
        val iter = params.keys()

        while (iter.hasNext()) {
            val key = iter.next()
            bundle.putString(key, params.get(key).toString())
        }

        // Without init(), log through an instance bound to the shared context
        if ( firebaseAnalytics == null ) {
            FirebaseAnalytics.getInstance(AppContext.getInstance().getContext()).logEvent(eventName, bundle)
        } else {
            firebaseAnalytics!!.logEvent(eventName, bundle)
        }
    }

    fun addCommonEventParameters(key:String, value:String) {
        val params = Bundle()
        params.putString(key,value)
        firebaseAnalytics!!.setDefaultEventParameters(params)
    }

    /**
     * Like sendEvent, this works before init by using the shared context.
     */
    fun setUserProperty(propertyName:String, propertyValue:String) {
        if ( firebaseAnalytics == null ) {
            FirebaseAnalytics.getInstance(AppContext.getInstance().getContext()).setUserProperty(propertyName, propertyValue)
        } else {
            firebaseAnalytics!!.setUserProperty(propertyName, propertyValue)
        }
    }
}
