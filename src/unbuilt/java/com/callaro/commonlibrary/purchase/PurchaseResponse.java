/*
 * Holds an integer response code and a message string, and toJsonString turns both into a
 * two-field JSON object. The message can be set as plain text or replaced by the serialized text
 * of a JSONArray or JSONObject. Each setter overwrites what was there, so the last call before
 * toJsonString decides the output. No setter checks the response code, so any int is kept.
 */
package com.callaro.commonlibrary.purchase;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import strings.StringTable;

/**
 * Pairs a response code with a message that setJsonArray or setJsonObject may replace with
 * serialized JSON.
 */
public final class PurchaseResponse {
    private String message;
    private int responseCode;

    public PurchaseResponse(int responseCode, String message) {
        Intrinsics.checkNotNullParameter(message, StringTable.get(7097));
        this.message = StringTable.get(7098);
        this.responseCode = responseCode;
        this.message = message;
    }

    public final String getMessage() {
        return this.message;
    }

    public final int getResponseCode() {
        return this.responseCode;
    }

    public final void setJsonArray(JSONArray jsonArray) {
        Intrinsics.checkNotNullParameter(jsonArray, StringTable.get(7099));
        // If toString returns null the check below throws, so message is never left null.
        String json = jsonArray.toString();
        Intrinsics.checkNotNullExpressionValue(json, StringTable.get(7100));
        this.message = json;
    }

    public final void setJsonObject(JSONObject jsonObject) {
        Intrinsics.checkNotNullParameter(jsonObject, StringTable.get(7101));
        String json = jsonObject.toString();
        Intrinsics.checkNotNullExpressionValue(json, StringTable.get(7102));
        this.message = json;
    }

    public final void setMessage(String message) {
        Intrinsics.checkNotNullParameter(message, StringTable.get(7103));
        this.message = message;
    }

    public final void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * The message is always stored as a string value, so JSON set through setJsonObject is
     * embedded escaped: {"a":1} becomes "{\"a\":1}".
     */
    public final String toJsonString() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // put with an int writes a JSON number, so for code 0 and message ok the output holds 0
        // unquoted and "ok" quoted.
        jsonObject.put(StringTable.get(7104), this.responseCode);
        jsonObject.put(StringTable.get(7105), this.message);
        String json = jsonObject.toString();
        Intrinsics.checkNotNullExpressionValue(json, StringTable.get(7106));
        return json;
    }
}
