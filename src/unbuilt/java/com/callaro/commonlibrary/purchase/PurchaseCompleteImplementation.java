/*
 * Forwards each of the seven PurchaseComplete callbacks to a matching native method. Every
 * callback first rejects a null result with Intrinsics.checkNotNullParameter, using a separate
 * StringTable entry as the message key for each method. Only then does it make the native call
 * with the string unchanged. No state is kept between callbacks.
 */
package com.callaro.commonlibrary.purchase;

import kotlin.jvm.internal.Intrinsics;

import strings.StringTable;

public final class PurchaseCompleteImplementation implements PurchaseComplete {
    /**
     * Declared native with no Java body. A native library must have bound these symbols by name
     * before any callback runs, or the call throws UnsatisfiedLinkError, so renaming one here
     * breaks the binding.
     */
    public native void externalOnConsumeCompleteReceived(String result);

    public native void externalOnGetCountryCodeComplete(String result);

    public native void externalOnGetPurchasesCompleteReceived(String result);

    public native void externalOnInitCompleteReceived(String result);

    public native void externalOnPurchaseCompleteReceived(String result);

    public native void externalOnRefreshompleteReceived(String result);

    public native void externalOnRestoreCompleteReceived(String result);

    @Override // com.callaro.commonlibrary.purchase.PurchaseComplete
    public void consumeComplete(String result) {
        Intrinsics.checkNotNullParameter(result, StringTable.get(3960));
        externalOnConsumeCompleteReceived(result);
    }

    /**
     * The native method called here, externalOnGetCountryCodeComplete, lacks the Received suffix
     * that the other native methods carry.
     */
    @Override // com.callaro.commonlibrary.purchase.PurchaseComplete
    public void getCountryCodeComplete(String result) {
        Intrinsics.checkNotNullParameter(result, StringTable.get(3961));
        externalOnGetCountryCodeComplete(result);
    }

    @Override // com.callaro.commonlibrary.purchase.PurchaseComplete
    public void getPurchasesComplete(String result) {
        Intrinsics.checkNotNullParameter(result, StringTable.get(3962));
        externalOnGetPurchasesCompleteReceived(result);
    }

    @Override // com.callaro.commonlibrary.purchase.PurchaseComplete
    public void initComplete(String result) {
        Intrinsics.checkNotNullParameter(result, StringTable.get(3963));
        externalOnInitCompleteReceived(result);
    }

    @Override // com.callaro.commonlibrary.purchase.PurchaseComplete
    public void purchaseComplete(String result) {
        Intrinsics.checkNotNullParameter(result, StringTable.get(3964));
        externalOnPurchaseCompleteReceived(result);
    }

    @Override // com.callaro.commonlibrary.purchase.PurchaseComplete
    public void refreshComplete(String result) {
        Intrinsics.checkNotNullParameter(result, StringTable.get(3965));
        externalOnRefreshompleteReceived(result);
    }

    @Override // com.callaro.commonlibrary.purchase.PurchaseComplete
    public void restoreComplete(String result) {
        Intrinsics.checkNotNullParameter(result, StringTable.get(3966));
        externalOnRestoreCompleteReceived(result);
    }
}
