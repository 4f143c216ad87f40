package com.samsung.android.sdk.iap.lib.vo;

/** Stand-in for the Samsung IAP SDK's ConsumeVo (not served by a registry): one consumed purchase. */
public class ConsumeVo {
}
