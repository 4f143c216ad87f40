/*
 * Implements IGppPushEventComplete by passing each JSON message unchanged to a native method; the
 * native library must be loaded before any callback fires, otherwise the call throws
 * UnsatisfiedLinkError.
 */
package com.callaro.gpppushservice

class PushEventCompleteImplementation : IGppPushEventComplete {
    override fun onPermissionGranted(message: String) {
        externalOnPermissionGranted(message)
    }
    override fun onTokenReceived(message: String) {
        externalOnTokenReceived(message)
    }

    external fun externalOnPermissionGranted(message: String)
    external fun externalOnTokenReceived(message: String)
}
