/*
 * Store purchase operations; since every method returns void, results come back through the
 * PurchaseComplete passed to init.
 */
package com.callaro.commonlibrary.purchase;

public interface IBasePurchase {
    void consume(String id);

    void consumeAll();

    void getStoreCountryCode();

    void getUnconsumedReceipts();

    void init(PurchaseComplete purchaseComplete);

    void purchase(String id, String data);

    void refresh(String[] ids);

    void restore(String data);
}
