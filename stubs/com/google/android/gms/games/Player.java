package com.google.android.gms.games;

/** Stand-in for Play Games v2's Player (see PlayGames): the called member only. */
public interface Player {
    String getPlayerId();
}
