package com.callaro.gppgoogleplaygames;

public final class R {
    private R() {}
}
