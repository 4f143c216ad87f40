package com.callaro.gppiap;

/** The engine's callback for the store calls: each gets one GppCommonResponse JSON string. */
public interface IGppPurchaseComplete {
    void initComplete(String response);

    void getCountryCodeComplete(String response);

    void getProductsComplete(String response);

    void getUnconsumedReceiptsComplete(String response);

    void purchaseComplete(String response);

    void externalPurhcaseComplete(String response);

    void consumeComplete(String response);
}
