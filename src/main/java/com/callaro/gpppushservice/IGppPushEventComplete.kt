/*
 * Callback interface whose two methods each receive one String response.
 */
package com.callaro.gpppushservice

interface IGppPushEventComplete {
    fun onPermissionGranted(response: String)
    fun onTokenReceived(response: String)
}
