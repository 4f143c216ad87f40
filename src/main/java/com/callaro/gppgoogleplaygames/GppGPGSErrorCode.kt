/*
 * Defines fixed GppErrorCode constants as shared single instances: codes -1 and -2, then -901 to
 * -903. Each code is paired with a StringTable.a entry.
 */
package com.callaro.gppgoogleplaygames

import com.callaro.commonlibrary.GppErrorCode

import fidwow.StringTable

class GppGPGSErrorCode {

    companion object {
        val UNAVAILABLE = GppErrorCode(-1, StringTable.a(2665))
        val TIME_OUT = GppErrorCode(-2, StringTable.a(2666))

        val NOT_AUTHENTICATED = GppErrorCode(-901, StringTable.a(2667))
        val REQUEST_SERVER_ACCESSTOKEN_FAILED = GppErrorCode(-902, StringTable.a(2668))
        val GET_PLAYERCLIENT_FAILED = GppErrorCode(-903, StringTable.a(2669))
    }
}
