// Stand-in for Google Play Games' match participant, as a snapshot.
package com.google.android.gms.games.multiplayer;

import android.net.Uri;

import com.google.android.gms.games.Player;

/**
 * The library's Participant is an interface. This stub is a fixed snapshot class.
 */
public class Participant {

    public static final int STATUS_NOT_INVITED_YET = 0;
    public static final int STATUS_INVITED = 1;
    public static final int STATUS_JOINED = 2;
    public static final int STATUS_LEFT = 4;
    public static final int STATUS_FINISHED = 5;

    private final String participantId;
    private final Player player;
    private final int status;
    private final ParticipantResult result;

    public Participant(String participantId, Player player, int status, ParticipantResult result) {
        this.participantId = participantId;
        this.player = player;
        this.status = status;
        this.result = result;
    }

    public String getParticipantId() {
        return participantId;
    }

    /** The player, or null where the service does not know who plays. */
    public Player getPlayer() {
        return player;
    }

    public String getDisplayName() {
        return player == null ? "Player " + participantId : player.getDisplayName();
    }

    public Uri getIconImageUri() {
        return player == null ? null : player.getIconImageUri();
    }

    public int getStatus() {
        return status;
    }

    /** The participant's result in a finished match, or null. */
    public ParticipantResult getResult() {
        return result;
    }
}
