/*
 * Fixes one participant's outcome at construction; the game hands a list of these to the
 * multiplayer backend when it finishes a match.
 */
package com.hg.framework.manager;

/**
 * One participant's result and rank at the end of a match.
 */
public class MultiplayerParticipantResult {

	private final String participantId;
	private final MultiplayerTypes.MultiplayerMatchResult result;
	/**
	 * A rank of 2 given for a loser reaches the service as that participant's placing.
	 */
	private final int rank;

	public MultiplayerParticipantResult(String participantId, MultiplayerTypes.MultiplayerMatchResult result, int rank) {
		this.participantId = participantId;
		this.result = result;
		this.rank = rank;
	}

	public String getParticipantId() {
		return participantId;
	}

	public MultiplayerTypes.MultiplayerMatchResult getResult() {
		return result;
	}

	public int getRank() {
		return rank;
	}

}
