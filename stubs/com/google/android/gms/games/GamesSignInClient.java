package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

/** Stand-in for Play Games v2's GamesSignInClient (see PlayGames): the called members only. */
public interface GamesSignInClient {
    Task<AuthenticationResult> isAuthenticated();

    Task<AuthenticationResult> signIn();

    Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken);
}
