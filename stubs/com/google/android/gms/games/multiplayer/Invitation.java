// Stand-in for Google Play Games' invitation to a match.
package com.google.android.gms.games.multiplayer;

/**
 * The library's Invitation is an interface. This stub is a class built from just an id and an
 * inviter.
 */
public class Invitation {

    private final String invitationId;
    private final Participant inviter;

    public Invitation(String invitationId, Participant inviter) {
        this.invitationId = invitationId;
        this.inviter = inviter;
    }

    public Participant getInviter() {
        return inviter;
    }

    @Override
    public String toString() {
        return "Invitation(" + invitationId + ")";
    }
}
