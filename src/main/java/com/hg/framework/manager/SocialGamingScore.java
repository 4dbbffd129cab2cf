/*
 * Holds an immutable leaderboard entry. The nested enums choose whose entries a score request
 * covers and over which period.
 */
package com.hg.framework.manager;

/**
 * One player's entry in a leaderboard.
 */
public class SocialGamingScore {

	/** Whose scores are loaded. */
	public enum Context {
		Public,
		Friends,
		UserOnly
	}

	/** Over which time the scores are loaded. */
	public enum Timescope {
		Day,
		Week,
		AllTime
	}

	public final String playerId;
	public final String playerName;
	/**
	 * A long, the same type that the score submit events of SocialGamingManager carry.
	 */
	public final long score;

	public SocialGamingScore(String playerId, String playerName, long score) {
		this.playerId = playerId;
		this.playerName = playerName;
		this.score = score;
	}

}
