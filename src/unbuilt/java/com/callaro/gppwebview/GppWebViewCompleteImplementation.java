package com.callaro.gppwebview;

import f.x.c.j;

import strings.StringTable;

public final class GppWebViewCompleteImplementation implements GppWebViewComplete {

    @Override
    public void webViewCompleteReceived(String status, String result) {
        j.e(status, StringTable.get(1275));
        j.e(result, StringTable.get(1276));
        externalWebViewCompleteReceived(status, result);
    }

    public final native void externalWebViewCompleteReceived(String status, String result);

}
