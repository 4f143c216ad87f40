package com.callaro.commonlibrary;

public final class R {
    private R() {
    }
}
