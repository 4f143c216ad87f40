/*
 * Forwards each completion straight to the native method declared with external.
 */
package com.callaro.gppwebview

class GppWebViewCompleteImplementation : GppWebViewComplete {
    external fun externalWebViewCompleteReceived(status: String, result: String): Unit

    override fun webViewCompleteReceived(status: String, result: String) {
        externalWebViewCompleteReceived(status, result)
    }
}
