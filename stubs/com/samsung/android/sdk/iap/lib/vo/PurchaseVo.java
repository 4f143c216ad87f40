package com.samsung.android.sdk.iap.lib.vo;

/** Stand-in for the Samsung IAP SDK's PurchaseVo (not served by a registry): a completed payment. */
public class PurchaseVo {
    private final String itemId;
    private final String orderId;
    private final String purchaseId;
    private final String paymentId;
    private final String purchaseDate;
    private final String passThroughParam;

    public PurchaseVo(String itemId, String orderId, String purchaseId, String paymentId,
                      String purchaseDate, String passThroughParam) {
        this.itemId = itemId;
        this.orderId = orderId;
        this.purchaseId = purchaseId;
        this.paymentId = paymentId;
        this.purchaseDate = purchaseDate;
        this.passThroughParam = passThroughParam;
    }

    public String getItemId() { return itemId; }

    public String getOrderId() { return orderId; }

    public String getPurchaseId() { return purchaseId; }

    public String getPaymentId() { return paymentId; }

    public String getPurchaseDate() { return purchaseDate; }

    public String getPassThroughParam() { return passThroughParam; }
}
