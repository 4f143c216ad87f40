/*
 * Forwards each IGppPurchaseComplete callback's JSON string, unchanged, to a matching external
 * (native) function. That is how results from GppGalaxyStorePurchase reach native code. The
 * library that provides these functions must be loaded before any callback fires; otherwise the
 * JVM throws UnsatisfiedLinkError.
 */
package com.callaro.gppiap

class PurchaseCompleteImplementation : IGppPurchaseComplete {
    // initialize
    override fun initComplete(response: String) {
        externalOnInitCompleteReceived(response)
    }

    /**
     * JNI binds external functions by package, class and method name, so renaming or moving this
     * class or these functions breaks the binding.
     */
    external fun externalOnInitCompleteReceived(response: String)

    // get countryCode
    override fun getCountryCodeComplete(response: String) {
        externalOnGetCountryCodeComplete(response)
    }

    external fun externalOnGetCountryCodeComplete(response: String)

    // get products
    override fun getProductsComplete(response: String) {
        externalOnGetProductsCompleteReceived(response)
    }

    external fun externalOnGetProductsCompleteReceived(response: String)

    // get unconsumed receipts
    override fun getUnconsumedReceiptsComplete(response: String) {
        externalOnGetUnconsumedReceiptsCompleteReceived(response)
    }

    external fun externalOnGetUnconsumedReceiptsCompleteReceived(response: String)

    // purchase
    override fun purchaseComplete(response: String) {
        externalOnPurchaseCompleteReceived(response)
    }

    external fun externalOnPurchaseCompleteReceived(response: String)

    /**
     * The spelling must stay identical in the interface override and the native symbol name, since
     * both are matched by name.
     */
    override fun externalPurhcaseComplete(response: String) {
        externalOnExternalPurhcaseComplete(response)
    }

    external fun externalOnExternalPurhcaseComplete(response: String)

    // consume
    override fun consumeComplete(response: String) {
        externalOnConsumeCompleteReceived(response)
    }

    external fun externalOnConsumeCompleteReceived(response: String)
}
