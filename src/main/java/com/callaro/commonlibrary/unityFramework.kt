/*
 * Stores the activity passed to init; reading mainActivity before init throws, since activity is a
 * lateinit property.
 */
package com.callaro.commonlibrary

import android.app.Activity
import fidwow.G_2

class unityFramework
{
    companion object
    {
        lateinit var activity: Activity
        @JvmStatic
        fun init(activity: Activity)  {
            Debug.Log(G_2.a(1372))
            this.activity = activity;
        }

        val mainActivity : Activity get() = activity
    }
}
