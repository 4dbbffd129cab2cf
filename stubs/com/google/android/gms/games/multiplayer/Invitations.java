// Stand-in for Google Play Games' old invitations API: one invitation listener per player.
package com.google.android.gms.games.multiplayer;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;

public class Invitations {

    /**
     * Listeners sit in one static map keyed by player id, not per client as in the library.
     */
    static final HashMap<String, OnInvitationReceivedListener> listeners = new HashMap<String, OnInvitationReceivedListener>();

    public void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
        listeners.put(client.getPlayer().getPlayerId(), listener);
    }

    public void unregisterInvitationListener(GoogleApiClient client) {
        listeners.remove(client.getPlayer().getPlayerId());
    }

    /** The player's listener, or null. */
    public static OnInvitationReceivedListener listenerOf(String playerId) {
        return listeners.get(playerId);
    }
}
