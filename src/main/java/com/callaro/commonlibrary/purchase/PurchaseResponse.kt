/*
 * Wraps a response code and a message and writes them as a two-key JSON object with org.json.
 */
package com.callaro.commonlibrary.purchase

import fidwow.StringTable

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PurchaseResponse(var responseCode: Int, var message: String) {

    /**
     * Both setters replace the message with the payload's JSON text, so toJsonString nests it as
     * an escaped string, not as an object.
     */
    fun setJsonArray(array: JSONArray) {
        message = array.toString()
    }

    fun setJsonObject(obj: JSONObject) {
        message = obj.toString()
    }

    @Throws(JSONException::class)
    fun toJsonString(): String {
        val response = JSONObject()
        response.put(StringTable.get(6617), responseCode)
        response.put(StringTable.get(6618), message)
        return response.toString()
    }
}
