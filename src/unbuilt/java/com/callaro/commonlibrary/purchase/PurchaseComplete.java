/*
 * Callback contract with one method per purchase-operation outcome, each receiving its result as a
 * single String.
 */
package com.callaro.commonlibrary.purchase;

public interface PurchaseComplete {
    void consumeComplete(String result);

    void getCountryCodeComplete(String result);

    void getPurchasesComplete(String result);

    void initComplete(String result);

    void purchaseComplete(String result);

    void refreshComplete(String result);

    void restoreComplete(String result);
}
