/*
 * Implements the callback by writing only a debug log line; it takes no other action.
 */
package com.callaro.gppwebview;

import android.util.Log;

import org.json.JSONObject;

import strings.StringTable;

public final class MethodInvoker implements IMethodInvoker {
    @Override
    public void invokeMethod(String methodName, JSONObject params) {
        // A null params value appears in the message as "null" and does not throw.
        String message = StringTable.get(3857) + methodName + StringTable.get(3858) + params;
        Log.d(StringTable.get(3859), message);
    }
}
