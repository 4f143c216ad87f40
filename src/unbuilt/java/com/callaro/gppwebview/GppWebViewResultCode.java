/*
 * Pairs each web-view outcome with a fixed integer code, read through getCode.
 */
package com.callaro.gppwebview;

public enum GppWebViewResultCode {
    RESULT_NETWORK_ERROR                (100),
    RESULT_URL_OK                    	(200),
    RESULT_HTTP_ERROR                 	(400),
    RESULT_SERVER_ERROR                 (500),
    RESULT_USER_NAVIGATION              (998),
    RESULT_USER_DISMISS       			(999),
    RESULT_LOAD_FAILED                  (2001),
    RESULT_AUTH_FAILED                  (3001),
    RESULT_SSL_ERROR              		(4001),
    RESULT_UNKNOWN_ERROR                (-1),
    RESULT_CUSTOMTABS_NOT_SUPPORT       (-2),
    RESULT_NOT_REQUESTED_DEEPLINK       (-3);

    /**
     * The codes are neither contiguous nor all positive; -1, -2 and -3 cover non-HTTP cases. No
     * method here maps an integer back to a constant.
     */
    private final int code;

    GppWebViewResultCode(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }
}
