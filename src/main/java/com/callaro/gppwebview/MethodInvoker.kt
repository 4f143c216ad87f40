package com.callaro.gppwebview

import android.util.Log
import strings.StringDecoder
import org.json.JSONObject

class MethodInvoker : IMethodInvoker {
    /**
     * Only logs the method name and parameters. Nothing is invoked.
     */
    override fun invokeMethod(jsonMethod: String, param: JSONObject) {
        Log.d(StringDecoder.decode(3583), StringDecoder.decode(3581) + jsonMethod + StringDecoder.decode(3582) + param)
    }
}
