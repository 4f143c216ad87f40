package com.samsung.android.sdk.iap.lib.vo;

/** Stand-in for the Samsung IAP SDK's ErrorVo (not served by a registry): a request's outcome. */
public class ErrorVo {
    private final int errorCode;
    private final String errorString;
    private final String errorDetailsString;

    public ErrorVo(int errorCode, String errorString, String errorDetailsString) {
        this.errorCode = errorCode;
        this.errorString = errorString;
        this.errorDetailsString = errorDetailsString;
    }

    public int getErrorCode() { return errorCode; }

    public String getErrorString() { return errorString; }

    public String getErrorDetailsString() { return errorDetailsString; }
}
