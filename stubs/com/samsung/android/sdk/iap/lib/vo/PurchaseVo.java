package com.samsung.android.sdk.iap.lib.vo;

/** Stand-in for the Samsung IAP SDK's PurchaseVo (not served by a registry): a completed payment.
 * Nothing here makes one: no payment completes. */
public class PurchaseVo {
    private String itemId;
    private String orderId;
    private String purchaseId;
    private String paymentId;
    private String purchaseDate;
    private String passThroughParam;

    public String getItemId() { return itemId; }

    public String getOrderId() { return orderId; }

    public String getPurchaseId() { return purchaseId; }

    public String getPaymentId() { return paymentId; }

    public String getPurchaseDate() { return purchaseDate; }

    public String getPassThroughParam() { return passThroughParam; }
}
