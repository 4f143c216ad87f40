/*
 * Connects a game to Google Play Games Services and reports each result to an AuthComplete
 * listener as a JSON string. Either init overload stores the activity, OAuth client id and
 * listener, and checks that Play services are present. It then races a one-second watchdog thread
 * against the isAuthenticated check: whichever claims the shared flag first reports, and a winning
 * callback goes on to fetch the current player and a server-side auth code. login() reads the
 * state that init sets, so it must run after one init overload. On success, the code and player id
 * travel in a GppGooglePlayGamesModel inside a GppCommonResponse with code 0.
 */
package com.callaro.gppgoogleplaygames

import android.app.Activity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.games.PlayGames
import com.callaro.commonlibrary.Debug
import com.callaro.commonlibrary.login.AuthComplete
import com.callaro.commonlibrary.mainFramework
import com.callaro.commonlibrary.models.GppCommonResponse
import com.callaro.gppgoogleplaygames.models.GppGooglePlayGamesModel
import fidwow.StringTable
import kotlin.concurrent.thread
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement
import org.json.JSONObject

/**
 * Holds one session's state, and the same object is the lock that the watchdog threads and task
 * callbacks synchronize on.
 */
class GppGPGS {
    private val TAG : String = StringTable.get(9875)
    /**
     * Watchdog delay in milliseconds, used by both init overloads and by login.
     */
    private val timeOutms: Long = 1000L
    companion object {
        private var instance: GppGPGS? = null
        /**
         * Creates the shared instance on the first call and returns that same object on every
         * later call.
         */
        @JvmStatic
        fun getInstance(): GppGPGS {
            if (instance == null) {
                instance = GppGPGS()
            }
            return instance!!
        }
    }

    /**
     * Set only by an init overload, so calling login before init throws
     * UninitializedPropertyAccessException when these lateinit fields are read.
     */
    private lateinit var mainActivity: Activity
    private lateinit var oauthClientId: String

    /**
     * Only a successful login reports through OnLoginCompleteReceived; every other result,
     * including login's own timeout and failures, goes through OnInitCompleteReceived.
     */
    private lateinit var loginListener: AuthComplete

    fun init(oauthClientId: String, loginListener: AuthComplete) {
        // The !! throws a NullPointerException if mainFramework has no main activity registered.
        mainActivity = mainFramework.mainActivity!!
        this.oauthClientId = oauthClientId
        this.loginListener = loginListener
        val googleApi = GoogleApiAvailability.getInstance()
        // Any status other than SUCCESS reports UNAVAILABLE and returns before the watchdog or any
        // Play Games call starts.
        if (googleApi.isGooglePlayServicesAvailable(mainActivity) != ConnectionResult.SUCCESS) {
            val errorResponse = GppCommonResponse(
                responseCode = GppGPGSErrorCode.UNAVAILABLE.errorCode,
                responseMessage = GppGPGSErrorCode.UNAVAILABLE.description
            )
            this.loginListener.OnInitCompleteReceived(errorResponse.toJsonString())
            return
        }
        // Set under the lock by whichever answers first: the isAuthenticated callback, or the
        // watchdog with TIME_OUT. The other one then reports nothing.
        var isAccepted: Boolean = false
        // Reports a timeout if the authentication check has not answered within timeOutms.
        thread {
            // Example: if isAuthenticated completes after 1200 ms, this thread wakes at 1000 ms,
            // finds the flag false, claims it and reports TIME_OUT; the late callback then sees
            // the flag set and returns.
            Thread.sleep(timeOutms)
            synchronized(this) {
                if (!isAccepted) {
                    isAccepted = true
                    val errorResponse = GppCommonResponse(
                        responseCode = GppGPGSErrorCode.TIME_OUT.errorCode,
                        responseMessage = GppGPGSErrorCode.TIME_OUT.description
                    )
                    // The watchdog runs on a background thread, so the report is posted to the UI
                    // thread; task listeners added without an executor are already delivered on
                    // the main thread.
                    mainActivity.runOnUiThread {
                        this.loginListener.OnInitCompleteReceived(errorResponse.toJsonString())
                    }
                }
            }
        }
        val gamesSignInClient = PlayGames.getGamesSignInClient(mainActivity)
        gamesSignInClient.isAuthenticated().addOnCompleteListener { isAuthenticatedTask ->
            synchronized(this) {
                // Only the check-and-set is under the lock, so the player and access-code requests
                // that follow never hold it.
                if (isAccepted) return@addOnCompleteListener
                isAccepted = true
            }
            // The authentication result is not read here: the check completing before the watchdog
            // is enough to go on to the current player.
            PlayGames.getPlayersClient(mainActivity).currentPlayer.addOnCompleteListener{task ->
                if (task.isSuccessful) {
                    // The second argument is the force-refresh flag; it is false in both init
                    // overloads and true in getLoginSuccessParams.
                    PlayGames.getGamesSignInClient(mainActivity).requestServerSideAccess(oauthClientId,false).addOnCompleteListener { accessTask ->
                        if (accessTask.isSuccessful) {
                            val response =
                                GppCommonResponse(
                                    responseCode = 0,
                                    responseMessage = StringTable.get(9910)
                                )
                            // accessTask.result is the server auth code, stored with
                            // setAccessToken, and the player id is read off the Player object that
                            // task returned.
                            val model = GppGooglePlayGamesModel.newBuilder()
                                .setAccessToken(accessTask.result)
                                .setPlayerId(task.result.playerId)
                                .build()

                            // The token and player id travel in the response object, next to the
                            // code 0 result.
                            response.setJsonObject(Json.encodeToJsonElement(model))
                            this.loginListener.OnInitCompleteReceived(response.toJsonString())
                        } else {
                            val errorResponse = GppCommonResponse(
                                responseCode = GppGPGSErrorCode.REQUEST_SERVER_ACCESSTOKEN_FAILED.errorCode,
                                responseMessage = GppGPGSErrorCode.REQUEST_SERVER_ACCESSTOKEN_FAILED.description
                            )
                            this.loginListener.OnInitCompleteReceived(
                                errorResponse.toJsonString()
                            )
                        }
                    }
                }else{
                    Debug.Log(TAG, StringTable.get(9900))
                    // This branch builds its reply with org.json instead of GppCommonResponse,
                    // with keys and values taken from StringTable and 0 under the first key.
                    var response =
                        JSONObject()
                            .put(StringTable.get(9901),0)
                            .put(StringTable.get(9902), StringTable.get(9903))
                    this.loginListener.OnInitCompleteReceived(response.toString())
                }
            }
        }
    }

    /**
     * Same flow as the overload above, but with the activity supplied by the caller; here a failed
     * current-player lookup reports GET_PLAYERCLIENT_FAILED, and the success message uses a
     * different StringTable entry.
     */
    fun init(
        mainActivity: Activity,
        oauthClientId: String,
        loginListener: AuthComplete
    ) {
        this.mainActivity = mainActivity
        this.oauthClientId = oauthClientId
        this.loginListener = loginListener
        val googleApi = GoogleApiAvailability.getInstance()
        if (googleApi.isGooglePlayServicesAvailable(this.mainActivity) != ConnectionResult.SUCCESS) {
            val errorResponse = GppCommonResponse(
                responseCode = GppGPGSErrorCode.UNAVAILABLE.errorCode,
                responseMessage = GppGPGSErrorCode.UNAVAILABLE.description
            )
            this.loginListener.OnInitCompleteReceived(errorResponse.toJsonString())
            return
        }
        // Each call gets its own flag, captured by both the watchdog thread and the
        // isAuthenticated listener.
        var isAccepted: Boolean = false
        // Reports a timeout if the authentication check has not answered within timeOutms.
        thread {
            Thread.sleep(timeOutms)
            synchronized(this) {
                if (!isAccepted) {
                    isAccepted = true
                    val errorResponse = GppCommonResponse(
                        responseCode = GppGPGSErrorCode.TIME_OUT.errorCode,
                        responseMessage = GppGPGSErrorCode.TIME_OUT.description
                    )
                    this.mainActivity.runOnUiThread {
                        this.loginListener.OnInitCompleteReceived(errorResponse.toJsonString())
                    }

                }
            }
        }
        val gamesSignInClient = PlayGames.getGamesSignInClient(this.mainActivity)
        gamesSignInClient.isAuthenticated().addOnCompleteListener { isAuthenticatedTask ->
            synchronized(this) {
                if (isAccepted) return@addOnCompleteListener
                isAccepted = true
            }
            PlayGames.getPlayersClient(this.mainActivity).currentPlayer.addOnCompleteListener{task ->
                if (task.isSuccessful) {
                    PlayGames.getGamesSignInClient(this.mainActivity).requestServerSideAccess(oauthClientId,false).addOnCompleteListener { accessTask ->
                        if (accessTask.isSuccessful) {
                            val response =
                                GppCommonResponse(
                                    responseCode = 0,
                                    responseMessage = StringTable.get(9928)
                                )
                            val model = GppGooglePlayGamesModel.newBuilder()
                                .setAccessToken(accessTask.result)
                                .setPlayerId(task.result.playerId)
                                .build()
                            response.setJsonObject(Json.encodeToJsonElement(model))
                            this.loginListener.OnInitCompleteReceived(response.toJsonString())
                        } else {
                            val errorResponse = GppCommonResponse(
                                responseCode = GppGPGSErrorCode.REQUEST_SERVER_ACCESSTOKEN_FAILED.errorCode,
                                responseMessage = GppGPGSErrorCode.REQUEST_SERVER_ACCESSTOKEN_FAILED.description
                            )
                            this.loginListener.OnInitCompleteReceived(
                                errorResponse.toJsonString()
                            )
                        }
                    }
                }else{
                    val errorResponse = GppCommonResponse(
                        responseCode = GppGPGSErrorCode.GET_PLAYERCLIENT_FAILED.errorCode,
                        responseMessage = GppGPGSErrorCode.GET_PLAYERCLIENT_FAILED.description
                    )
                    this.loginListener.OnInitCompleteReceived(errorResponse.toJsonString())
                }
            }
        }
    }
    /**
     * Reached from login only once the user is authenticated. The auth code is requested before
     * the player id, so a failed code request reports REQUEST_SERVER_ACCESSTOKEN_FAILED without
     * looking up the player.
     */
    private fun getLoginSuccessParams() {
        val gamesSignInClient = PlayGames.getGamesSignInClient(mainActivity)
        gamesSignInClient.requestServerSideAccess(oauthClientId,true).addOnCompleteListener { accessTask ->
            if (accessTask.isSuccessful) {
                val playersClient = PlayGames.getPlayersClient(mainActivity)
                // currentPlayerId yields the id string directly, where the init overloads read
                // playerId from the full Player object.
                playersClient.currentPlayerId.addOnCompleteListener { playerIdTask ->
                    if (playerIdTask.isSuccessful) {
                        val response =
                            GppCommonResponse(
                                responseCode = 0,
                                responseMessage = StringTable.get(9888)
                            )
                        // The auth code comes from accessTask and the id from playerIdTask.
                        val model = GppGooglePlayGamesModel.newBuilder()
                            .setAccessToken(accessTask.result)
                            .setPlayerId(playerIdTask.result)
                            .build()

                        response.setJsonObject(Json.encodeToJsonElement(model))
                        // This is the only call to OnLoginCompleteReceived; both failure branches
                        // below report through OnInitCompleteReceived.
                        loginListener.OnLoginCompleteReceived(response.toJsonString())
                    } else {
                        val errorResponse = GppCommonResponse(
                            responseCode = GppGPGSErrorCode.GET_PLAYERCLIENT_FAILED.errorCode,
                            responseMessage = GppGPGSErrorCode.GET_PLAYERCLIENT_FAILED.description
                        )
                        loginListener.OnInitCompleteReceived(
                            errorResponse.toJsonString()
                        )
                    }
                }
            } else {
                val errorResponse = GppCommonResponse(
                    responseCode = GppGPGSErrorCode.REQUEST_SERVER_ACCESSTOKEN_FAILED.errorCode,
                    responseMessage = GppGPGSErrorCode.REQUEST_SERVER_ACCESSTOKEN_FAILED.description
                )
                loginListener.OnInitCompleteReceived(
                    errorResponse.toJsonString()
                )
            }
        }
    }

    @Suppress("DEPRECATION")
    fun isPC(activity: Activity): Boolean {
        return try {
            activity.packageManager.hasSystemFeature(StringTable.get(9949))
        } catch (e: Exception) {
            false
        }
    }
    /**
     * Users already signed in go straight to getLoginSuccessParams; others go through signIn, and
     * only a successful task with an authenticated result continues. Each failure reports exactly
     * once, guarded by the same watchdog race as init.
     */
    fun login() {
        var isAccepted:Boolean = false
        // Reports a timeout if the authentication check has not answered within timeOutms.
        thread {
            Thread.sleep(timeOutms)
            synchronized(this) {
                if (!isAccepted) {
                    isAccepted = true
                    val errorResponse = GppCommonResponse(
                        responseCode = GppGPGSErrorCode.TIME_OUT.errorCode,
                        responseMessage = GppGPGSErrorCode.TIME_OUT.description
                    )
                    mainActivity.runOnUiThread {
                        loginListener.OnInitCompleteReceived(errorResponse.toJsonString())
                    }
                }
            }
        }

        val gamesSignInClient = PlayGames.getGamesSignInClient(mainActivity)
        gamesSignInClient.isAuthenticated().addOnCompleteListener { isAuthenticatedTask ->
            synchronized(this) {
                if (isAccepted) return@addOnCompleteListener
                isAccepted = true
            }
            // A failed task and a successful task whose result is not authenticated both fall
            // through to signIn.
            if (isAuthenticatedTask.isSuccessful && isAuthenticatedTask.result.isAuthenticated) {
                getLoginSuccessParams()
            } else {
                // The watchdog has already lost by this point, so however long signIn takes,
                // TIME_OUT is not reported.
                gamesSignInClient.signIn().addOnCompleteListener { signInTask ->
                    if (signInTask.isSuccessful && signInTask.result.isAuthenticated) {
                        getLoginSuccessParams()
                    } else {
                        // Covers both a failed signIn task and one that completed without an
                        // authenticated result.
                        val errorResponse = GppCommonResponse(
                            responseCode = GppGPGSErrorCode.NOT_AUTHENTICATED.errorCode,
                            responseMessage = GppGPGSErrorCode.NOT_AUTHENTICATED.description
                        )
                        loginListener.OnInitCompleteReceived(
                            errorResponse.toJsonString()
                        )
                    }
                }
            }
        }
    }
}
