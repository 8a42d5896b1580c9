/*
 * Declares per-player accessors for sanity, a settable PocketReturn and a read-only
 * PlayerHorrorState.
 */
package com.telnevio.system;

public interface ScpPlayerData {
    float telnevio$sanity();
    void telnevio$setSanity(float sanity);

    PocketReturn telnevio$pocketReturn();
    void telnevio$setPocketReturn(PocketReturn value);

    PlayerHorrorState telnevio$horrorState();
}
