// Stand-in for Google Play services' API client: it stands for the player it is connected as.
// Another player acts through a client of their own, made with that player.
package com.google.android.gms.common.api;

import com.google.android.gms.games.Player;

public class GoogleApiClient {

    private Player player;
    private boolean gamesApi;

    /** A connected client of the player, with the games API. */
    public GoogleApiClient(Player player) {
        connect(player, true);
    }

    public void connect(Player player, boolean gamesApi) {
        this.player = player;
        this.gamesApi = gamesApi;
    }

    public void disconnect() {
        player = null;
    }

    public boolean isConnected() {
        return player != null;
    }

    public boolean hasGamesApi() {
        return gamesApi;
    }

    public Player getPlayer() {
        return player;
    }
}
