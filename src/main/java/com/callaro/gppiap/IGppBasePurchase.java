package com.callaro.gppiap;

import android.app.Activity;

/**
 * A store the engine drives: init first, then the store calls. Every answer comes back as
 * GppCommonResponse JSON through the IGppPurchaseComplete given to init.
 */
public interface IGppBasePurchase {
    void init(Activity activity, IGppPurchaseComplete complete);

    void consume(String productID);

    void consumeAll();

    void getProducts(String[] productIds);

    void getStoreCountryCode();

    void getUnconsumedReceipts();

    void purchase(String productID, String payload);
}
