/*
 * Implements IMethodInvoker by only logging the method name and its JSON parameters at debug
 * level; nothing is invoked.
 */
package com.callaro.gppwebview

import android.util.Log
import strings.StringDecoder
import org.json.JSONObject

class MethodInvoker : IMethodInvoker {
    override fun invokeMethod(methodName: String, params: JSONObject) {
        Log.d(StringDecoder.decode(3583), StringDecoder.decode(3581) + methodName + StringDecoder.decode(3582) + params)
    }
}
