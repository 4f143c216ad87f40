package com.callaro.gppiap;

public final class R {
    private R() {}
}
