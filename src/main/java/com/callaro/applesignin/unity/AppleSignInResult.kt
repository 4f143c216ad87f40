/*
 * Serializable value carrying an Apple sign-in's authorization code, identity token and user id.
 */
package com.callaro.applesignin.unity

import java.io.Serializable

data class AppleSignInResult (
    val authorizationCode: String,
    val idToken: String,
    val userId: String
) : Serializable
