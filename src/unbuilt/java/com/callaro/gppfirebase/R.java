package com.callaro.gppfirebase;

public final class R {
    private R() {}
}
