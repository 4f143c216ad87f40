/*
 * Bundles a Facebook callback's response code, user id, access token and message, and turns them
 * into a single JSON object string.
 */
package com.callaro.gpp.facebook

import org.json.JSONObject
import strings.StringTable

data class FacebookCallbackData(
        val responseCode: Int,
        val userId: String,
        val accessToken: String,
        val message: String
) {
    fun toJsonString(): String {
        // Each key comes from StringTable, so the JSON field names are whatever those table
        // entries hold.
        return JSONObject()
                .put(StringTable.get(82), responseCode)
                .put(StringTable.get(83), userId)
                .put(StringTable.get(84), accessToken)
                .put(StringTable.get(85), message)
                .toString()
    }
}
