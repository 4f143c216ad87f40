/*
 * A callback contract that takes a method name together with its parameters as a JSON object.
 */
package com.callaro.gppwebview;

import org.json.JSONObject;

public interface IMethodInvoker {
    public void invokeMethod(String methodName, JSONObject params);
}
