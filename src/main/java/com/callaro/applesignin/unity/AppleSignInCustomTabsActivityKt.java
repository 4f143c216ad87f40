/*
 * Holds the integer result codes and the log tag that the activity reads through static getters
 * and passes to setResult and Log. The static initializer assigns every field and then calls
 * StringTable.init with this class.
 */
package com.callaro.applesignin.unity;

import strings.StringTable;

public final class AppleSignInCustomTabsActivityKt {
    private static int APPLE_SIGN_IN_LOGIN;
    private static int APPLE_SIGN_IN_LOGIN_CANCELED;
    private static int APPLE_SIGN_IN_LOGIN_ERROR;
    private static int APPLE_SIGN_IN_LOGIN_OK;
    private static String TAG;

    static {
        APPLE_SIGN_IN_LOGIN = 0;
        APPLE_SIGN_IN_LOGIN_CANCELED = 0;
        APPLE_SIGN_IN_LOGIN_ERROR = 0;
        APPLE_SIGN_IN_LOGIN_OK = 0;
        TAG = null;
        StringTable.init(AppleSignInCustomTabsActivityKt.class, 88);
    }

    public static final int getAPPLE_SIGN_IN_LOGIN() {
        return APPLE_SIGN_IN_LOGIN;
    }

    public static final int getAPPLE_SIGN_IN_LOGIN_CANCELED() {
        return APPLE_SIGN_IN_LOGIN_CANCELED;
    }

    public static final int getAPPLE_SIGN_IN_LOGIN_ERROR() {
        return APPLE_SIGN_IN_LOGIN_ERROR;
    }

    public static final int getAPPLE_SIGN_IN_LOGIN_OK() {
        return APPLE_SIGN_IN_LOGIN_OK;
    }

    public static final String getTAG() {
        return TAG;
    }
}
