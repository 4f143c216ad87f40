/*
 * Relays each of the eight PurchaseComplete callbacks this class overrides to its own external
 * native method, passing the result string through unchanged. The class keeps no state, so every
 * callback reaches native code directly on the calling thread.
 */
package com.callaro.commonlibrary.purchase

class PurchaseCompleteImplementation : PurchaseComplete{

    override fun initComplete(result: String) {
        externalOnInitCompleteReceived(result)
    }

    override fun refreshComplete(result: String) {
        externalOnRefreshompleteReceived(result)
    }

    override fun purchaseComplete(result: String) {
        externalOnPurchaseCompleteReceived(result)
    }

    override fun getCountryCodeComplete(result: String) {
        externalOnGetCountryCodeComplete(result)
    }

    override fun restoreComplete(result: String) {
        externalOnRestoreCompleteReceived(result)
    }

    override fun restoreAllComplete(result: String) {
        externalOnRestoreAllCompleteReceived(result)
    }

    override fun getPurchasesComplete(result: String) {
        externalOnGetPurchasesCompleteReceived(result)
    }

    override fun consumeComplete(result: String) {
        externalOnConsumeCompleteReceived(result)
    }

    /**
     * Each native function is bound by its exact Kotlin name, so renaming any of these, including
     * externalOnRefreshompleteReceived and externalOnGetCountryCodeComplete, means renaming the
     * native function too, or the call throws UnsatisfiedLinkError.
     */
    external fun externalOnInitCompleteReceived(result: String)
    external fun externalOnRefreshompleteReceived(result: String)
    external fun externalOnPurchaseCompleteReceived(result: String)
    external fun externalOnGetCountryCodeComplete(result: String)
    external fun externalOnRestoreCompleteReceived(result: String)
    external fun externalOnRestoreAllCompleteReceived(result: String)
    external fun externalOnGetPurchasesCompleteReceived(result: String)
    external fun externalOnConsumeCompleteReceived(result: String)
}
