// Stand-in for Google Play Games' participant result of a finished match.
package com.google.android.gms.games.multiplayer;

/**
 * None of the library's MATCH_RESULT constants are defined here.
 */
public class ParticipantResult {

    private final String participantId;
    private final int result;
    private final int placing;

    public ParticipantResult(String participantId, int result, int placing) {
        this.participantId = participantId;
        this.result = result;
        this.placing = placing;
    }

    public String getParticipantId() {
        return participantId;
    }

    public int getResult() {
        return result;
    }

    public int getPlacing() {
        return placing;
    }
}
