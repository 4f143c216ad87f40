/*
 * Declares store-purchase operations, none of which returns a value; init receives a
 * PurchaseComplete handler, the only result channel this interface itself declares.
 */
package com.callaro.commonlibrary.purchase

interface IBasePurchase {
    fun init(purchaseCallBack: PurchaseComplete);
    fun refresh(productIDs: Array<String>);
    fun purchase(productId: String, ext: String);
    fun restore(ext: String);
    fun restoreAll();
    fun consume(transactionID: String);
    fun consumeAll();
    fun getUnconsumedReceipts();
    fun getStoreCountryCode();
}
