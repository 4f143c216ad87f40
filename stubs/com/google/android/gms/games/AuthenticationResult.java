package com.google.android.gms.games;

/** Stand-in for Play Games v2's AuthenticationResult (see PlayGames): whether a player is signed in. */
public final class AuthenticationResult {
    private final boolean authenticated;

    public AuthenticationResult(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }
}
