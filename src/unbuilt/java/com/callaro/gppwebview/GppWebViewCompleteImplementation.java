/*
 * After checking that both strings are non-null, passes each completion status and result to a
 * native method implemented outside Java and bound through JNI.
 */
package com.callaro.gppwebview;

import kotlin.jvm.internal.Intrinsics;

import strings.StringTable;

public final class GppWebViewCompleteImplementation implements GppWebViewComplete {

    @Override
    public void webViewCompleteReceived(String status, String result) {
        Intrinsics.checkNotNullParameter(status, StringTable.get(1275));
        Intrinsics.checkNotNullParameter(result, StringTable.get(1276));
        externalWebViewCompleteReceived(status, result);
    }

    public final native void externalWebViewCompleteReceived(String status, String result);

}
