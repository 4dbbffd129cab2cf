/*
 * Pairs an achievement's fixed configuration (its ids, type and step count) with the state a load
 * fills in. clear() resets only that state, so the same instance can be loaded again.
 */
package com.hg.framework.manager;

/**
 * A configured achievement and what is known of it: its local progress in the configured steps,
 * and the service's state of it in the service's steps.
 */
public class SocialGamingAchievement {

	public enum AchievementType {
		DEFAULT,
		INCREMENTAL
	}

	public final String identifier;
	public final String remoteIdentifier;
	public final AchievementType type;
	public final int steps;

	/**
	 * Null until a load sets it, and null again after clear(); it is kept apart from the
	 * configured type, so the two can differ.
	 */
	public AchievementType remoteType;
	public boolean unlocked;
	public int progress;
	public int remoteTotalSteps;
	public int remoteCurrentSteps;

	public SocialGamingAchievement(String identifier, String remoteIdentifier, AchievementType type, int steps) {
		this.identifier = identifier;
		this.remoteIdentifier = remoteIdentifier;
		this.type = type;
		this.steps = steps;
	}

	/** Back to the state before a load. */
	public void clear() {
		remoteType = null;
		unlocked = false;
		progress = 0;
		remoteTotalSteps = 0;
		remoteCurrentSteps = 0;
	}

}
