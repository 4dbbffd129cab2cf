// Stand-in for Google Play Games' old players API: the player a client is connected as.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class Players {

    /** The current player, or null without a connection with the games API. */
    public Player getCurrentPlayer(GoogleApiClient client) {
        if (!client.isConnected() || !client.hasGamesApi()) {
            return null;
        }
        Games.players.put(client.getPlayer().getPlayerId(), client.getPlayer());
        return client.getPlayer();
    }

    public String getCurrentPlayerId(GoogleApiClient client) {
        Player player = getCurrentPlayer(client);
        return player == null ? null : player.getPlayerId();
    }
}
