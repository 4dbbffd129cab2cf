/*
 * Groups the enums that the game and the multiplayer backends use for three things: a match's
 * result, its status as the local player sees it, and each participant's state.
 */
package com.hg.framework.manager;

/**
 * The multiplayer types the game and the backends share.
 */
public class MultiplayerTypes {

	/** A participant's result of a finished match. */
	public enum MultiplayerMatchResult {
		MATCH_RESULT_WIN,
		MATCH_RESULT_LOSS,
		MATCH_RESULT_TIE,
		MATCH_RESULT_NONE
	}

	/** A match's state, as the local player sees it. */
	public enum MultiplayerMatchStatus {
		MATCH_STATUS_MY_TURN,
		MATCH_STATUS_THEIR_TURN,
		MATCH_STATUS_COMPLETE,
		MATCH_STATUS_CANCELED,
		MATCH_STATUS_EXPIRED,
		MATCH_STATUS_UNKNOWN
	}

	/** A participant's state in a match. */
	public enum MultiplayerParticipantState {
		PARTICIPANT_STATUS_NOT_INVITED_YET,
		PARTICIPANT_STATUS_INVITED,
		PARTICIPANT_STATUS_JOINED,
		PARTICIPANT_STATUS_DECLINED,
		PARTICIPANT_STATUS_LEFT,
		PARTICIPANT_STATUS_FINISHED,
		PARTICIPANT_STATUS_UNRESPONSIVE,
		/**
		 * Answered for a participant id, or a match id, that the backend does not know.
		 */
		PARTICIPANT_STATUS_UNKNOWN
	}

}
