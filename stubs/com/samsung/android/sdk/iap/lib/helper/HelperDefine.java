package com.samsung.android.sdk.iap.lib.helper;

/** Stand-in for the Samsung IAP SDK's HelperDefine (not served by a registry): the operation modes. */
public class HelperDefine {
    public enum OperationMode {
        OPERATION_MODE_PRODUCTION,
        OPERATION_MODE_TEST
    }
}
