/*
 * Bridges AuthComplete callbacks into native code. Each of the four interface methods rejects a
 * null result with Intrinsics.checkNotNullParameter, so null never reaches native code, and then
 * passes the same string unchanged to its matching native external method.
 */
package com.callaro.commonlibrary.login;

import kotlin.jvm.internal.Intrinsics;

import strings.StringTable;

public final class AuthCompleteImplementation implements AuthComplete {
    /**
     * These native methods have no Java body. A loaded native library must bind them before any
     * callback fires, or the call throws UnsatisfiedLinkError.
     */
    public native void externalOnInitCompleteReceived(String result);

    public native void externalOnLoginCompleteReceived(String result);

    public native void externalOnLogoutCompleteReceived(String result);

    public native void externalOnSilentLoginCompleteReceived(String result);

    @Override // com.callaro.commonlibrary.login.AuthComplete
    public void OnInitCompleteReceived(String result) {
        Intrinsics.checkNotNullParameter(result, StringTable.get(720));
        externalOnInitCompleteReceived(result);
    }

    @Override // com.callaro.commonlibrary.login.AuthComplete
    public void OnLoginCompleteReceived(String result) {
        Intrinsics.checkNotNullParameter(result, StringTable.get(721));
        externalOnLoginCompleteReceived(result);
    }

    @Override // com.callaro.commonlibrary.login.AuthComplete
    public void OnLogoutCompleteReceived(String result) {
        Intrinsics.checkNotNullParameter(result, StringTable.get(722));
        externalOnLogoutCompleteReceived(result);
    }

    @Override // com.callaro.commonlibrary.login.AuthComplete
    public void OnSilentLoginCompleteReceived(String result) {
        Intrinsics.checkNotNullParameter(result, StringTable.get(723));
        externalOnSilentLoginCompleteReceived(result);
    }
}
