package com.samsung.android.sdk.iap.lib.vo;

/** Stand-in for the Samsung IAP SDK's ConsumeVo (not served by a registry): one consumed purchase. */
public class ConsumeVo {
    private final String purchaseId;
    private final int statusCode;

    public ConsumeVo(String purchaseId, int statusCode) {
        this.purchaseId = purchaseId;
        this.statusCode = statusCode;
    }
}
