// Stand-in for Google Play Games' invitation buffer.
package com.google.android.gms.games.multiplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's buffer, this one has no get or iterator, so its invitations can only be
 * counted.
 */
public class InvitationBuffer {

    private final List<Invitation> invitations;

    public InvitationBuffer(List<Invitation> invitations) {
        this.invitations = new ArrayList<Invitation>(invitations);
    }

    public int getCount() {
        return invitations.size();
    }

    public void release() {
        invitations.clear();
    }
}
