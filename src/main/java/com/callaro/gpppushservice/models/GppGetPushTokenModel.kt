/*
 * Serializable holder for a single push token string, with no other fields.
 */
package com.callaro.gpppushservice.models

import kotlinx.serialization.Serializable

@Serializable
data class GppGetPushTokenModel (
    val pushToken: String
)
