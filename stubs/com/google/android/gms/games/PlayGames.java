package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Play Games Services v2's entry point (com.google.android.gms:play-services-games-v2,
 * not served here). Only the members the plug-in calls. No Play Games app is here, so nobody is
 * signed in: isAuthenticated and signIn answer "not authenticated", and player and server-access
 * requests fail with SIGN_IN_REQUIRED, unless a test has signed a player in with signInForTest.
 * Results come back as real play-services-tasks Tasks.
 */
public final class PlayGames {
    private static Player player;
    private static String serverAuthCode;

    private PlayGames() {
    }

    /** Test hook: the player who is signed in from now on, and the auth code the server grants. */
    public static void signInForTest(Player signedIn, String authCode) {
        player = signedIn;
        serverAuthCode = authCode;
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient() {
            @Override
            public Task<AuthenticationResult> isAuthenticated() {
                return Tasks.forResult(new AuthenticationResult(player != null));
            }

            @Override
            public Task<AuthenticationResult> signIn() {
                // no sign-in screen is here: the answer is the current state
                return Tasks.forResult(new AuthenticationResult(player != null));
            }

            @Override
            public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
                return player != null ? Tasks.forResult(serverAuthCode) : signInRequired();
            }
        };
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient() {
            @Override
            public Task<Player> getCurrentPlayer() {
                return player != null ? Tasks.forResult(player) : signInRequired();
            }

            @Override
            public Task<String> getCurrentPlayerId() {
                return player != null ? Tasks.forResult(player.getPlayerId()) : signInRequired();
            }
        };
    }

    private static <T> Task<T> signInRequired() {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
    }
}
