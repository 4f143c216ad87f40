/*
 * Defines the Google Sign-In error codes as shared GppErrorCode values in a companion object, each
 * pairing a negative numeric code with a message fetched from StringTable by index.
 */
package com.callaro.gppgooglesignin

import com.callaro.commonlibrary.GppErrorCode

import fidwow.StringTable

class GppGoogleSignInErrorCode {

    /**
     * Companion members are created once, when the class is first initialized, so every caller
     * reads the same instances.
     */
    companion object {

        // Google Sign-In
        val GOOGLE_SIGNIN_CANCELLED =
            GppErrorCode(-911, StringTable.get(7940))
        val GOOGLE_SIGNIN_NO_CREDENTIAL =
            GppErrorCode(-912, StringTable.get(7941))
        val GOOGLE_SIGNIN_UNSUPPORTED =
            GppErrorCode(-913, StringTable.get(7942))
        val GOOGLE_SIGNIN_CONFIGURATION_ERROR =
            GppErrorCode(
                -914,
                StringTable.get(7943)
            )
        val GOOGLE_SIGNIN_INTERRUPTED =
            GppErrorCode(-915, StringTable.get(7944))
        val GOOGLE_SIGNIN_GENERAL_ERROR =
            GppErrorCode(
                -916,
                StringTable.get(7945)
            )
        var GOOGLE_SIGNIN_INVALID_ID_TOKEN =
            GppErrorCode(
                -917,
                StringTable.get(7946)
            )
        var GOOGLE_SIGNIN_UNEXPECTED_CREDENTIAL =
            GppErrorCode(
                -918,
                StringTable.get(7947)
            )
        /**
         * Uses -999, outside the consecutive -911 to -918 run taken by the specific cases above.
         */
        val GOOGLE_SIGNIN_UNKNOWN_ERROR =
            GppErrorCode(-999, StringTable.get(7948))

    }
}
