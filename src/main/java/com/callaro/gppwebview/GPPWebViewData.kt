/*
 * Carries the display settings for a web view (URL, title, user agent, scheme list, four margins,
 * three flags, rotation and background color) and builds them from a JSON string. deserializeJson
 * parses the text once and reads each field under a key taken from StringTable. It then passes
 * every value by name to the constructor. Absent fields take org.json's defaults instead of
 * failing.
 */
package com.callaro.gppwebview

import fidwow.StringTable
import org.json.JSONArray
import org.json.JSONObject

data class GPPWebViewData(
    val url: String,
    val title: String,
    val userAgent: String,
    val schemes: Array<String>,
    val marginTop: Int,
    val marginBottom: Int,
    val marginLeft: Int,
    val marginRight: Int,
    val zoom: Boolean,
    val canGoBack: Boolean,
    val openLinkOutBrowser: Boolean,
    val rotation: Int,
    val backgroundColor: Int
)
{
    companion object {
        /**
         * Throws JSONException only when json is not a valid JSON object; missing or mistyped
         * fields never fail.
         */
        fun deserializeJson(json: String): GPPWebViewData {
            val jsonObject = JSONObject(json)
            val url = jsonObject.optString(StringTable.get(502))
            val title = jsonObject.optString(StringTable.get(504))
            val userAgent = jsonObject.optString(StringTable.get(506))

            // A missing or non-array value gives null, which falls back to an empty array, so
            // schemes is never null.
            val schemesJsonArray: JSONArray? = jsonObject.optJSONArray(StringTable.get(508))
            val schemeList: Array<String> = schemesJsonArray?.let { array ->
                Array(array.length()) { i -> array.optString(i) }
            } ?: arrayOf()

            // Missing or non-numeric values read as 0 (for example, no top-margin key gives
            // marginTop = 0); the booleans below default to false.
            val marginTop = jsonObject.optInt(StringTable.get(510))
            val marginBottom = jsonObject.optInt(StringTable.get(511))
            val marginLeft = jsonObject.optInt(StringTable.get(512))
            val marginRight = jsonObject.optInt(StringTable.get(513))
            val zoom = jsonObject.optBoolean(StringTable.get(514))
            val canGoBack = jsonObject.optBoolean(StringTable.get(515))
            val openLinkOutBrowser = jsonObject.optBoolean(StringTable.get(516))
            val rotation = jsonObject.optInt(StringTable.get(517))
            val backgroundColor = jsonObject.optInt(StringTable.get(518))

            return GPPWebViewData(
                url = url,
                title = title,
                userAgent = userAgent,
                schemes = schemeList,
                marginTop = marginTop,
                marginBottom = marginBottom,
                marginLeft = marginLeft,
                marginRight = marginRight,
                zoom = zoom,
                canGoBack = canGoBack,
                openLinkOutBrowser = openLinkOutBrowser,
                rotation = rotation,
                backgroundColor = backgroundColor
            )
        }
    }
}
