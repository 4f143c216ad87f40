package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

/** Stand-in for Play Games v2's PlayersClient (see PlayGames): the called members only. */
public interface PlayersClient {
    Task<Player> getCurrentPlayer();

    Task<String> getCurrentPlayerId();
}
