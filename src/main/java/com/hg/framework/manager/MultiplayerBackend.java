/*
 * Calls from the game into a turn-based multiplayer plugin. Only getPendingMatch, canRematch and
 * getParticipantStatus answer directly; every void call returns nothing here, so its outcome can
 * reach the game only as a later event.
 */
package com.hg.framework.manager;

import java.util.ArrayList;

/**
 * A turn-based multiplayer plugin: the game's calls. Results reach the game through
 * MultiplayerManager.
 */
public interface MultiplayerBackend {

	void init();

	void dispose();

	void login();

	void logout();

	/**
	 * All five values are passed through as given; this contract sets no ranges for them.
	 */
	void startTurnBasedGame(boolean showAutoMatch, int minPlayers, int maxPlayers, long exclusiveBitMask, int variant);

	void checkGames();

	void sendTurnData(String matchId, String participantId, byte[] turnData);

	void finishTurnBasedGame(String matchId, byte[] turnData, ArrayList<MultiplayerParticipantResult> participantResults);

	void leaveTurnBasedGame(String matchId);

	void cancelTurnBasedGame(String matchId);

	void requestRematch(String matchId);

	void requestResumableMatches();

	String getPendingMatch();

	boolean canRematch(String matchId);

	MultiplayerTypes.MultiplayerParticipantState getParticipantStatus(String matchId, String participantId);

	void requestAvatar(String playerId, String imageUrl, boolean forceEncode);

}
