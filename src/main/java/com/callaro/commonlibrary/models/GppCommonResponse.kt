/*
 * Holds a response code, a message and an optional JSON payload, and turns all three into one JSON
 * string with kotlinx.serialization.
 */
package com.callaro.commonlibrary.models

import fidwow.StringTable

import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement

@Serializable
class GppCommonResponse(var responseCode: Int, var responseMessage: String = StringTable.get(6197)) {
    /**
     * Both setters just assign this field, so the later call wins.
     */
    var responseObject: JsonElement? = null

    fun setJsonArray(array: JsonArray) { responseObject = array }
    fun setJsonObject(obj: JsonElement) { responseObject = obj }
    /**
     * The default Json omits properties that still hold their default values, so an unset payload
     * or an unchanged message is left out.
     */
    fun toJsonString(): String { return Json.encodeToString(this) }
}
