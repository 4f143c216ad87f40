/*
 * Holds the activity given to init; until init runs, mainActivity defers to
 * unityFramework.mainActivity, which throws if that lateinit activity was never set.
 */
package com.callaro.commonlibrary

import android.app.Activity
import fidwow.G_2

class mainFramework
{
    companion object
    {
    @JvmStatic fun init(activity: Activity)  {
        Debug.Log(G_2.a(7284))
        isInitialized = true
        mainFramework.activity = activity;
    }
        val mainActivity : Activity get() = if (isInitialized) activity else unityFramework.mainActivity

        var isInitialized = false
        lateinit var activity: Activity
    }
}
