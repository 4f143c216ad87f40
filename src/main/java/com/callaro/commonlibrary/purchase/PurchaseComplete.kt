/*
 * Callback contract of eight methods, each taking a single String message and returning nothing;
 * an instance is what IBasePurchase.init receives.
 */
package com.callaro.commonlibrary.purchase

interface PurchaseComplete {
    fun initComplete(message: String);
    fun refreshComplete(message: String);
    fun getPurchasesComplete(message: String);
    fun purchaseComplete(message: String);
    fun restoreComplete(message: String);
    fun restoreAllComplete(message: String);
    fun consumeComplete(message: String);
    fun getCountryCodeComplete(message: String);
}
