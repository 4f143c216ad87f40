package com.callaro.gppgooglesignin;

public final class R {
    private R() {}
}
