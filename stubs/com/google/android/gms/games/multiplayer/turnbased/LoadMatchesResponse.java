// Stand-in for Google Play Games' loaded matches: the invitations and the player's matches.
package com.google.android.gms.games.multiplayer.turnbased;

import com.google.android.gms.games.multiplayer.InvitationBuffer;

/**
 * Unlike the library's response, it holds no their-turn or completed matches and has no release.
 */
public class LoadMatchesResponse {

    private final InvitationBuffer invitations;
    private final TurnBasedMatchBuffer myTurnMatches;

    LoadMatchesResponse(InvitationBuffer invitations, TurnBasedMatchBuffer myTurnMatches) {
        this.invitations = invitations;
        this.myTurnMatches = myTurnMatches;
    }

    public InvitationBuffer getInvitations() {
        return invitations;
    }

    public TurnBasedMatchBuffer getMyTurnMatches() {
        return myTurnMatches;
    }
}
