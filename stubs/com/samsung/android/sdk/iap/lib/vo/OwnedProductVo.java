package com.samsung.android.sdk.iap.lib.vo;

/** Stand-in for the Samsung IAP SDK's OwnedProductVo (not served by a registry): an owned, unconsumed item. */
public class OwnedProductVo {
    private final String itemId;
    private final String purchaseId;
    private final String paymentId;
    private final String purchaseDate;
    private final String passThroughParam;

    /**
     * Plain values in this stub; the SDK's OwnedProductVo parses them from the store's JSON reply.
     */
    public OwnedProductVo(String itemId, String purchaseId, String paymentId, String purchaseDate,
                          String passThroughParam) {
        this.itemId = itemId;
        this.purchaseId = purchaseId;
        this.paymentId = paymentId;
        this.purchaseDate = purchaseDate;
        this.passThroughParam = passThroughParam;
    }

    public String getItemId() { return itemId; }

    public String getPurchaseId() { return purchaseId; }

    public String getPaymentId() { return paymentId; }

    public String getPurchaseDate() { return purchaseDate; }

    public String getPassThroughParam() { return passThroughParam; }
}
