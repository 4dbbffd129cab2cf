/*
 * Relays social gaming events from the backends to the single listener that setListener stored.
 * Each static fireOn method forwards its arguments unchanged, so lists reach the listener as the
 * very objects the backend passed. With no listener set, events are dropped without error. The
 * Listener's methods all have empty defaults, so the game overrides only the events it handles.
 */
package com.hg.framework.manager;

import java.util.ArrayList;

/**
 * Passes the social gaming backends' events on to the game's listener.
 */
public class SocialGamingManager {

	public interface Listener {
		default void onAchievementsReceived(String moduleIdentifier, ArrayList<SocialGamingAchievement> achievements) {}

		default void onAchievementSubmitted(String moduleIdentifier, String achievementIdentifier) {}

		default void onAchievementUnlocked(String moduleIdentifier, String achievementIdentifier) {}

		default void onFailedToSubmitAchievement(String moduleIdentifier, String achievementIdentifier) {}

		default void onCreatePlayer(String moduleIdentifier, String playerId, String name, String photoUri) {}

		default void onScoresReceived(String moduleIdentifier, String leaderboardIdentifier, ArrayList<SocialGamingScore> scores) {}

		default void onFailedToReceiveScores(String moduleIdentifier, String leaderboardIdentifier) {}

		default void onScoreSubmitted(String moduleIdentifier, String leaderboardIdentifier, long score) {}

		default void onFailedToSubmitScore(String moduleIdentifier, String leaderboardIdentifier, long score) {}
	}

	/**
	 * Static and shared by every backend. Setting a new listener replaces the old one, and setting
	 * null stops all delivery.
	 */
	private static Listener listener;

	public static void setListener(Listener listener) {
		SocialGamingManager.listener = listener;
	}

	public static void fireOnAchievementsReceived(String moduleIdentifier, ArrayList<SocialGamingAchievement> achievements) {
		// Read once into a local, so the null check and the call use the same listener even if
		// setListener runs between them on another thread. Every other fire method follows the
		// same pattern.
		Listener current = listener;
		if (current != null) {
			current.onAchievementsReceived(moduleIdentifier, achievements);
		}
	}

	public static void fireOnAchievementSubmitted(String moduleIdentifier, String achievementIdentifier) {
		Listener current = listener;
		if (current != null) {
			current.onAchievementSubmitted(moduleIdentifier, achievementIdentifier);
		}
	}

	public static void fireOnAchievementUnlocked(String moduleIdentifier, String achievementIdentifier) {
		Listener current = listener;
		if (current != null) {
			current.onAchievementUnlocked(moduleIdentifier, achievementIdentifier);
		}
	}

	public static void fireOnFailedToSubmitAchievement(String moduleIdentifier, String achievementIdentifier) {
		Listener current = listener;
		if (current != null) {
			current.onFailedToSubmitAchievement(moduleIdentifier, achievementIdentifier);
		}
	}

	/**
	 * The player id, name and photo URI go through untouched; this manager does not check them for
	 * null or empty values.
	 */
	public static void fireOnCreatePlayer(String moduleIdentifier, String playerId, String name, String photoUri) {
		Listener current = listener;
		if (current != null) {
			current.onCreatePlayer(moduleIdentifier, playerId, name, photoUri);
		}
	}

	/**
	 * An empty list is passed on like any other; a failed load has its own event,
	 * fireOnFailedToReceiveScores.
	 */
	public static void fireOnScoresReceived(String moduleIdentifier, String leaderboardIdentifier, ArrayList<SocialGamingScore> scores) {
		Listener current = listener;
		if (current != null) {
			current.onScoresReceived(moduleIdentifier, leaderboardIdentifier, scores);
		}
	}

	public static void fireOnFailedToReceiveScores(String moduleIdentifier, String leaderboardIdentifier) {
		Listener current = listener;
		if (current != null) {
			current.onFailedToReceiveScores(moduleIdentifier, leaderboardIdentifier);
		}
	}

	public static void fireOnScoreSubmitted(String moduleIdentifier, String leaderboardIdentifier, long score) {
		Listener current = listener;
		if (current != null) {
			current.onScoreSubmitted(moduleIdentifier, leaderboardIdentifier, score);
		}
	}

	/**
	 * The failed score is passed back, so the game can tell which of several submissions to one
	 * leaderboard failed.
	 */
	public static void fireOnFailedToSubmitScore(String moduleIdentifier, String leaderboardIdentifier, long score) {
		Listener current = listener;
		if (current != null) {
			current.onFailedToSubmitScore(moduleIdentifier, leaderboardIdentifier, score);
		}
	}

}
