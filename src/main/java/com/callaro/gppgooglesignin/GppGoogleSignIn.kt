/*
 * Runs Sign in with Google through the Android Credential Manager and reports outcomes to an
 * AuthComplete listener as JSON strings. One shared instance is reached through getInstance().
 * init must run first to store the OAuth client ID and the listener. login then builds a
 * credential request and awaits it in a coroutine on the main dispatcher. A returned credential
 * goes to handleCredentialResponse, which turns the Google ID token into a GppGoogleSignInModel
 * wrapped in a GppCommonResponse. Failures are reported as GppGoogleSignInErrorCode values
 * instead.
 */
package com.callaro.gppgooglesignin

import android.app.Activity

import com.callaro.commonlibrary.Debug
import com.callaro.commonlibrary.login.AuthComplete
import com.callaro.commonlibrary.mainFramework
import com.callaro.commonlibrary.models.GppCommonResponse
import com.callaro.gppgooglesignin.models.GppGoogleSignInModel

import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.GetCredentialInterruptedException
import androidx.credentials.exceptions.GetCredentialProviderConfigurationException
import androidx.credentials.exceptions.GetCredentialUnsupportedException
import androidx.credentials.exceptions.NoCredentialException

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException

import fidwow.StringTable

import kotlin.reflect.typeOf

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

import org.json.JSONObject

/**
 * The constructor is internal, so code outside this module gets an instance only through
 * getInstance.
 */
class GppGoogleSignIn internal constructor() {
    internal val TAG: String = StringTable.a(2949)
    /**
     * Only init sets this field. login checks that it was set before using it.
     */
    internal lateinit var loginListener: AuthComplete

    private var mainActivity: Activity? = null
    /**
     * init assigns this just before loginListener, so once login's listener check passes, this
     * field is also set.
     */
    private lateinit var oauthClientId: String

    companion object {
        /**
         * Created on the first getInstance call, then reused by every later call.
         */
        private var instance: GppGoogleSignIn? = null

        @JvmStatic
        fun getInstance(): GppGoogleSignIn {
            if (instance == null)
                instance = GppGoogleSignIn()

            return instance!!
        }
    }

    /**
     * Reports through OnInitCompleteReceived. An empty client ID gives the configuration error
     * code. Any other ID gives JSON with entry 2960 set to 0 and entry 2961 set to entry 2962.
     */
    fun init(oauthClientId: String, loginListener: AuthComplete) {
        // The !! throws if mainFramework has no activity yet, and it does so before either field
        // below is stored.
        mainActivity = mainFramework.mainActivity!!
        this.oauthClientId = oauthClientId
        this.loginListener = loginListener

        if(this.loginListener == null)
        {
            Debug.Log(TAG, StringTable.a(2957))
            return
        }

        // The empty ID is still stored, so a later login reaches its own empty check and reports
        // the same configuration error code.
        if(this.oauthClientId.length == 0 )
        {
            val gppCommonResponse: GppCommonResponse = GppCommonResponse(GppGoogleSignInErrorCode.GOOGLE_SIGNIN_CONFIGURATION_ERROR.errorCode, StringTable.a(2959))
            Debug.Log(TAG, gppCommonResponse.toJsonString())
            this.loginListener.OnInitCompleteReceived(gppCommonResponse.toJsonString())
            return
        }

        // Built with JSONObject directly rather than GppCommonResponse. The 0 matches the success
        // code used in handleCredentialResponse.
        val jsonResult = JSONObject().put(StringTable.a(2960), 0).put(StringTable.a(2961), StringTable.a(2962))
        this.loginListener.OnInitCompleteReceived(jsonResult.toString())
    }

    fun login() {

        // Without init there is no listener to report to, so the call only logs and returns.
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

        // Uses the framework's current activity rather than the one stored by init, and throws if
        // it is null.
        val activity : Activity = mainFramework.mainActivity!!
        val credentialManager = CredentialManager.create(activity)

        // The sign-in option is keyed to the stored client ID, and the request carries only this
        // one option.
        val googleOption = GetSignInWithGoogleOption.Builder(oauthClientId).build()
        val request = GetCredentialRequest.Builder().addCredentialOption(googleOption).build()

        // getCredential suspends until the Credential Manager flow ends, so it runs in a
        // coroutine. A new scope is created on each call and no reference to it is kept.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val result: GetCredentialResponse = credentialManager.getCredential(activity, request)
                handleCredentialResponse(result)
            } catch (e: Exception) {
                // Order matters here. The specific GetCredentialException subclasses are tested
                // before their base type, so the GetCredentialException branch only catches the
                // remaining ones. Any other exception goes to the unknown error, including one
                // thrown inside handleCredentialResponse other than GoogleIdTokenParsingException.
                when (e) {
                    is GetCredentialCancellationException -> {
                        val commonResponse = GppCommonResponse(GppGoogleSignInErrorCode.GOOGLE_SIGNIN_CANCELLED.errorCode, GppGoogleSignInErrorCode.GOOGLE_SIGNIN_CANCELLED.description)
                        Debug.Log(TAG, commonResponse.toJsonString())
                        loginListener.OnLoginCompleteReceived(commonResponse.toJsonString())
                    }
                    is NoCredentialException -> {
                        val commonResponse = GppCommonResponse(GppGoogleSignInErrorCode.GOOGLE_SIGNIN_NO_CREDENTIAL.errorCode, GppGoogleSignInErrorCode.GOOGLE_SIGNIN_NO_CREDENTIAL.description)
                        Debug.Log(TAG, commonResponse.toJsonString())
                        loginListener.OnLoginCompleteReceived(commonResponse.toJsonString())
                    }
                    is GetCredentialUnsupportedException -> {
                        val commonResponse = GppCommonResponse(GppGoogleSignInErrorCode.GOOGLE_SIGNIN_UNSUPPORTED.errorCode, GppGoogleSignInErrorCode.GOOGLE_SIGNIN_UNSUPPORTED.description)
                        Debug.Log(TAG, commonResponse.toJsonString())
                        loginListener.OnLoginCompleteReceived(commonResponse.toJsonString())
                    }
                    is GetCredentialProviderConfigurationException -> {
                        val commonResponse = GppCommonResponse(GppGoogleSignInErrorCode.GOOGLE_SIGNIN_CONFIGURATION_ERROR.errorCode, GppGoogleSignInErrorCode.GOOGLE_SIGNIN_CONFIGURATION_ERROR.description)
                        Debug.Log(TAG, commonResponse.toJsonString())
                        loginListener.OnLoginCompleteReceived(commonResponse.toJsonString())
                    }
                    is GetCredentialInterruptedException -> {
                        val commonResponse = GppCommonResponse(GppGoogleSignInErrorCode.GOOGLE_SIGNIN_INTERRUPTED.errorCode, GppGoogleSignInErrorCode.GOOGLE_SIGNIN_INTERRUPTED.description)
                        Debug.Log(TAG, commonResponse.toJsonString())
                        loginListener.OnLoginCompleteReceived(commonResponse.toJsonString())
                    }
                    is GetCredentialException -> {
                        val message = e.errorMessage
                        // Uses the platform's message when it has visible text, and otherwise the
                        // default description. For example, a null message or one made only of
                        // spaces falls back to GOOGLE_SIGNIN_GENERAL_ERROR.description.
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
     * Needs init to have set the listener, or the listener access throws. Only a CustomCredential
     * whose type equals entry 2952 counts as success.
     */
    fun handleCredentialResponse(result: GetCredentialResponse) {
        val credential = result.credential
        when (credential) {
            is CustomCredential -> {
                if (credential.type == StringTable.a(2952)) {
                    try {
                        // createFrom parses the credential's data bundle. A bundle it cannot read
                        // throws GoogleIdTokenParsingException, which is reported below as an
                        // invalid ID token.
                        val googleIdTokenCredential: GoogleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.data)
                        // Code 0 marks success, the same value init puts in its success JSON.
                        val gppCommonResponse: GppCommonResponse = GppCommonResponse(0, StringTable.a(2953))

                        val id = googleIdTokenCredential.id
                        val idToken = googleIdTokenCredential.idToken

                        val signInModel: GppGoogleSignInModel = GppGoogleSignInModel.newBuilder()
                            .setId(id)
                            .setIdToken(idToken)
                            .build()

                        // The serializer is found by reified type in Json's module, and the model
                        // is encoded to a JsonElement that is attached to the response. Despite
                        // its name, jsonString holds a JsonElement, not a String.
                        val jsonString = Json.encodeToJsonElement(
                            Json.serializersModule.serializer(typeOf<GppGoogleSignInModel>()),
                            signInModel
                        )
                        gppCommonResponse.setJsonObject(jsonString)
                        // The response carries the ID token, so only the result message is logged
                        Debug.Log(TAG, StringTable.a(2953))
                        loginListener.OnLoginCompleteReceived(gppCommonResponse.toJsonString())
                    } catch (e: GoogleIdTokenParsingException) {
                        val gppCommonResponse: GppCommonResponse = GppCommonResponse(GppGoogleSignInErrorCode.GOOGLE_SIGNIN_INVALID_ID_TOKEN.errorCode, GppGoogleSignInErrorCode.GOOGLE_SIGNIN_INVALID_ID_TOKEN.description)
                        Debug.Log(TAG, gppCommonResponse.toJsonString())
                        loginListener.OnLoginCompleteReceived(gppCommonResponse.toJsonString())
                    }
                } else {
                    val gppCommonResponse: GppCommonResponse = GppCommonResponse(GppGoogleSignInErrorCode.GOOGLE_SIGNIN_UNEXPECTED_CREDENTIAL.errorCode, GppGoogleSignInErrorCode.GOOGLE_SIGNIN_UNEXPECTED_CREDENTIAL.description)
                    Debug.Log(TAG, gppCommonResponse.toJsonString())
                    loginListener.OnLoginCompleteReceived(gppCommonResponse.toJsonString())
                }
            }
            else -> {
                // Any credential that is not a CustomCredential, such as a password credential,
                // gets the same unexpected-credential code as a CustomCredential of the wrong
                // type.
                val gppCommonResponse: GppCommonResponse = GppCommonResponse(GppGoogleSignInErrorCode.GOOGLE_SIGNIN_UNEXPECTED_CREDENTIAL.errorCode, GppGoogleSignInErrorCode.GOOGLE_SIGNIN_UNEXPECTED_CREDENTIAL.description)
                Debug.Log(TAG, gppCommonResponse.toJsonString())
                loginListener.OnLoginCompleteReceived(gppCommonResponse.toJsonString())
            }
        }
    }
}
