/*
 * Forwards each AuthComplete callback's result string, unchanged, to a matching external method,
 * so init, login, logout and silent-login results are handed to native code through JNI. Calling
 * one before its native implementation is registered throws UnsatisfiedLinkError.
 */
package com.callaro.commonlibrary.login

class AuthCompleteImplementation: AuthComplete {
    override fun OnInitCompleteReceived(result: String) {
        externalOnInitCompleteReceived(result)
    }

    override fun OnLoginCompleteReceived(result: String) {
        externalOnLoginCompleteReceived(result)
    }

    override fun OnLogoutCompleteReceived(result: String) {
        externalOnLogoutCompleteReceived(result)
    }

    override fun OnSilentLoginCompleteReceived(result: String) {
        externalOnSilentLoginCompleteReceived(result)
    }

    /**
     * These have no Kotlin body, and the native symbol for each is built from its exact name, so a
     * rename needs the same change on the native side.
     */
    external fun externalOnInitCompleteReceived(result: String)
    external fun externalOnLoginCompleteReceived(result: String)
    external fun externalOnLogoutCompleteReceived(result: String)
    external fun externalOnSilentLoginCompleteReceived(result: String)
}
