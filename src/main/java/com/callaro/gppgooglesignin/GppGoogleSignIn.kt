package com.callaro.gppgooglesignin

import android.app.Activity

import com.callaro.commonlibrary.Debug
import com.callaro.commonlibrary.login.AuthComplete
import com.callaro.commonlibrary.mainFramework
import com.callaro.commonlibrary.models.GppCommonResponse
import com.callaro.gppgooglesignin.models.GppGoogleSignInModel

import f2.C
import f2.L_2

import fidwow.StringTable

import k2.k_2

import kotlin.reflect.typeOf

import kotlinx.coroutines.launch

import org.json.JSONObject

import p2.a_2

import v0.b_2
import v0.d_2

import x.F_2
import x.G_2
import x.H_2
import x.e_2

import y.f_2
import y.g_2
import y.h_2
import y.j_2

/**
 * Shared instance from getInstance. init must run before login, or login returns without calling
 * back.
 */
class GppGoogleSignIn internal constructor() {
    internal val TAG: String = StringTable.a(2949)
    internal lateinit var loginListener: AuthComplete

    private var mainActivity: Activity? = null
    private lateinit var oauthClientId: String

    companion object {
        private var instance: GppGoogleSignIn? = null

        @JvmStatic
        fun getInstance(): GppGoogleSignIn {
            // Created on the first call and reused afterwards.
            if (instance == null)
                instance = GppGoogleSignIn()

            return instance!!
        }
    }

    fun init(oauthClientId: String, loginListener: AuthComplete) {
        // Throws if the framework has no main activity yet. The listener is not stored, so nothing
        // is reported.
        mainActivity = mainFramework.mainActivity!!
        // Set before the listener. login checks only the listener, and this order keeps it from
        // reading an uninitialized ID.
        this.oauthClientId = oauthClientId
        this.loginListener = loginListener

        if(this.loginListener == null)
        {
            Debug.Log(TAG, StringTable.a(2957))
            return
        }

        // The empty ID is still stored, so a later login reports the same configuration error.
        if(this.oauthClientId.length == 0 )
        {
            val gppCommonResponse: GppCommonResponse = GppCommonResponse(GppGoogleSignInErrorCode.GOOGLE_SIGNIN_CONFIGURATION_ERROR.errorCode, StringTable.a(2959))
            Debug.Log(TAG, gppCommonResponse.toJsonString())
            this.loginListener.OnInitCompleteReceived(gppCommonResponse.toJsonString())
            return
        }

        // Code 0 marks success, as in handleCredentialResponse.
        val jsonResult = JSONObject().put(StringTable.a(2960), 0).put(StringTable.a(2961), StringTable.a(2962))
        this.loginListener.OnInitCompleteReceived(jsonResult.toString())
    }

    fun login() {

        // Before init this only logs, and the caller gets no callback.
        if (!::loginListener.isInitialized) {
            Debug.Log(TAG, StringTable.a(2964))
            return
        }

        if(oauthClientId.isEmpty())
        {
            val gppCommonResponse: GppCommonResponse = GppCommonResponse(GppGoogleSignInErrorCode.GOOGLE_SIGNIN_CONFIGURATION_ERROR.errorCode, StringTable.a(2966))
            Debug.Log(TAG, gppCommonResponse.toJsonString())
            loginListener.OnLoginCompleteReceived(gppCommonResponse.toJsonString())
            return
        }

        // Uses the main activity current at login, not the one stored by init.
        val activity : Activity = mainFramework.mainActivity!!
        val credentialManager = e_2.a.a(activity)

        val googoleOption = v0.a_2.a_3(oauthClientId).a()
        val request = G_2.a_2().a(googoleOption).b()

        // login returns at once, and the outcome arrives later through the listener from this
        // coroutine.
        C.a(L_2.c()).launch {
            try {
                val result: H_2 = credentialManager.b(activity, request)
                // Exceptions thrown while handling the result land in the catch below as well,
                // except the ID-token parse failure, which is caught inside. Unmatched ones fall
                // to the unknown-error code.
                handleCredentialResponse(result)
            } catch (e: Exception) {
                // Branches are tried in order, and the first matching type picks the code.
                when (e) {
                    is y.d_2 -> {
                        val commonResponse = GppCommonResponse(GppGoogleSignInErrorCode.GOOGLE_SIGNIN_CANCELLED.errorCode, GppGoogleSignInErrorCode.GOOGLE_SIGNIN_CANCELLED.description)
                        Debug.Log(TAG, commonResponse.toJsonString())
                        loginListener.OnLoginCompleteReceived(commonResponse.toJsonString())
                    }
                    is y.k_2 -> {
                        val commonResponse = GppCommonResponse(GppGoogleSignInErrorCode.GOOGLE_SIGNIN_NO_CREDENTIAL.errorCode, GppGoogleSignInErrorCode.GOOGLE_SIGNIN_NO_CREDENTIAL.description)
                        Debug.Log(TAG, commonResponse.toJsonString())
                        loginListener.OnLoginCompleteReceived(commonResponse.toJsonString())
                    }
                    is j_2 -> {
                        val commonResponse = GppCommonResponse(GppGoogleSignInErrorCode.GOOGLE_SIGNIN_UNSUPPORTED.errorCode, GppGoogleSignInErrorCode.GOOGLE_SIGNIN_UNSUPPORTED.description)
                        Debug.Log(TAG, commonResponse.toJsonString())
                        loginListener.OnLoginCompleteReceived(commonResponse.toJsonString())
                    }
                    is h_2 -> {
                        val commonResponse = GppCommonResponse(GppGoogleSignInErrorCode.GOOGLE_SIGNIN_CONFIGURATION_ERROR.errorCode, GppGoogleSignInErrorCode.GOOGLE_SIGNIN_CONFIGURATION_ERROR.description)
                        Debug.Log(TAG, commonResponse.toJsonString())
                        loginListener.OnLoginCompleteReceived(commonResponse.toJsonString())
                    }
                    is g_2 -> {
                        val commonResponse = GppCommonResponse(GppGoogleSignInErrorCode.GOOGLE_SIGNIN_INTERRUPTED.errorCode, GppGoogleSignInErrorCode.GOOGLE_SIGNIN_INTERRUPTED.description)
                        Debug.Log(TAG, commonResponse.toJsonString())
                        loginListener.OnLoginCompleteReceived(commonResponse.toJsonString())
                    }
                    is f_2 -> {
                        val message = e.a()
                        // The exception's own message is used when it is non-blank. Otherwise the
                        // fixed description is used.
                        val commonResponse = GppCommonResponse(GppGoogleSignInErrorCode.GOOGLE_SIGNIN_GENERAL_ERROR.errorCode, if (!message.isNullOrBlank()) message.toString() else GppGoogleSignInErrorCode.GOOGLE_SIGNIN_GENERAL_ERROR.description)
                        Debug.Log(TAG, commonResponse.toJsonString())
                        loginListener.OnLoginCompleteReceived(commonResponse.toJsonString())
                    }
                    else -> {
                        val commonResponse = GppCommonResponse(GppGoogleSignInErrorCode.GOOGLE_SIGNIN_UNKNOWN_ERROR.errorCode, GppGoogleSignInErrorCode.GOOGLE_SIGNIN_UNKNOWN_ERROR.description)
                        Debug.Log(TAG, commonResponse.toJsonString())
                        loginListener.OnLoginCompleteReceived(commonResponse.toJsonString())
                    }
                }
            }
        }
    }

    /**
     * Needs init to have set the listener, or the listener access throws. Only an F_2 credential
     * whose type equals entry 2952 counts as success.
     */
    fun handleCredentialResponse(result: H_2) {
        val credential = result.a()
        when (credential) {
            is F_2 -> {
                if (credential.b() == StringTable.a(2952)) {
                    try {
                        // A parse failure here is reported as an invalid ID token, not the general
                        // error.
                        val googleIdTokenCredential: b_2 = b_2.k.a(credential.a())
                        val gppCommonResponse: GppCommonResponse = GppCommonResponse(0, StringTable.a(2953))

                        val id = googleIdTokenCredential.c()
                        val idToken = googleIdTokenCredential.d()

                        val signInModel: GppGoogleSignInModel = GppGoogleSignInModel.newBuilder()
                            .setId(id)
                            .setIdToken(idToken)
                            .build()

                        // The model is encoded as a JSON string and attached to the response under
                        // the success code.
                        val jsonString = a_2.d.c(
                            k_2.b(a_2.d.a(), typeOf<GppGoogleSignInModel>()),
                            signInModel
                        )
                        gppCommonResponse.setJsonObject(jsonString)
                        // The response carries the ID token, so only the result message is logged
                        Debug.Log(TAG, StringTable.a(2953))
                        loginListener.OnLoginCompleteReceived(gppCommonResponse.toJsonString())
                    } catch (e: d_2) {
                        val gppCommonResponse: GppCommonResponse = GppCommonResponse(GppGoogleSignInErrorCode.GOOGLE_SIGNIN_INVAILD_ID_TOKEN.errorCode, GppGoogleSignInErrorCode.GOOGLE_SIGNIN_INVAILD_ID_TOKEN.description)
                        Debug.Log(TAG, gppCommonResponse.toJsonString())
                        loginListener.OnLoginCompleteReceived(gppCommonResponse.toJsonString())
                    }
                } else {
                    // A known credential class with an unexpected type gets the same code as an
                    // unknown class.
                    val gppCommonResponse: GppCommonResponse = GppCommonResponse(GppGoogleSignInErrorCode.GOOGLE_SIGNIN_UNEXPECTED_CREDENTIAL.errorCode, GppGoogleSignInErrorCode.GOOGLE_SIGNIN_UNEXPECTED_CREDENTIAL.description)
                    Debug.Log(TAG, gppCommonResponse.toJsonString())
                    loginListener.OnLoginCompleteReceived(gppCommonResponse.toJsonString())
                }
            }
            else -> {
                val gppCommonResponse: GppCommonResponse = GppCommonResponse(GppGoogleSignInErrorCode.GOOGLE_SIGNIN_UNEXPECTED_CREDENTIAL.errorCode, GppGoogleSignInErrorCode.GOOGLE_SIGNIN_UNEXPECTED_CREDENTIAL.description)
                Debug.Log(TAG, gppCommonResponse.toJsonString())
                loginListener.OnLoginCompleteReceived(gppCommonResponse.toJsonString())
            }
        }
    }
}
