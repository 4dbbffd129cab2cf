/*
 * Google Play Games backend for the game: its public achievement and leaderboard calls go straight
 * to GooglePlayAchievements and GooglePlayLeaderboards, which both hold this object. Sign-in
 * events arrive only between init and dispose, while this object is a listener of
 * GooglePlaySignInManager. A successful sign-in stores the account and then asks the players
 * client for the current player. A failed sign-in or a sign-out goes through achievements.reset().
 */
package com.hg.framework;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.hg.framework.manager.SocialGamingScore;

import java.util.HashMap;

import signin.SignInHelper;

/**
 * Google Play Games achievements and leaderboards for the game. It signs in through
 * GooglePlaySignInManager between init() and dispose(), and keeps the signed-in account and the
 * player it belongs to.
 */
public class SocialGamingBackendGooglePlay implements SignInHelper.Listener {

	private final String moduleIdentifier;
	private final boolean debugLogs;
	private final GooglePlayAchievements achievements;
	private final GooglePlayLeaderboards leaderboards;

	private GoogleSignInAccount account;
	/**
	 * Set later than account: it stays null from sign-in until the current-player request
	 * completes, so getPlayerInformation() can return null while getGoogleSignInAccount() does
	 * not.
	 */
	private Player player;

	public SocialGamingBackendGooglePlay(String moduleIdentifier, HashMap<String, String> properties) {
		this.moduleIdentifier = moduleIdentifier;
		// Only the value "true", in any case, turns logging on; the same flag goes to both
		// helpers.
		debugLogs = FrameworkWrapper.getBooleanProperty("googleplay.debug.logs", properties, false);
		// Both helpers get this object and the whole property map, so their settings come from the
		// same properties.
		achievements = new GooglePlayAchievements(this, properties, debugLogs);
		leaderboards = new GooglePlayLeaderboards(this, properties, debugLogs);
	}

	public void init() {
		if (debugLogs) {
			StringBuilder buffer = new StringBuilder();
			buffer.append("SocialGamingBackendGooglePlay").append("(").append(moduleIdentifier).append("): init()\n");
			buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(buffer.toString());
		}
		GooglePlaySignInManager.getInstance().addListener(this);
	}

	public void dispose() {
		if (debugLogs) {
			StringBuilder buffer = new StringBuilder();
			buffer.append("SocialGamingBackendGooglePlay").append("(").append(moduleIdentifier).append("): dispose()\n");
			buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(buffer.toString());
		}
		GooglePlaySignInManager.getInstance().removeListener(this);
	}

	String getModuleIdentifier() {
		return moduleIdentifier;
	}

	GoogleSignInAccount getGoogleSignInAccount() {
		return account;
	}

	Player getPlayerInformation() {
		return player;
	}

	/**
	 * Forgets the account and the player. GooglePlayAchievements.reset() calls it.
	 */
	void reset() {
		account = null;
		player = null;
	}

	@Override
	public void onSignInSuccessful(GoogleSignInAccount signedInAccount) {
		if (debugLogs) {
			StringBuilder buffer = new StringBuilder();
			buffer.append("SocialGamingBackendGooglePlay").append("(").append(moduleIdentifier).append("): onSignInSuccessful()\n");
			buffer.append("    Account: ").append(signedInAccount.getDisplayName()).append("\n");
			buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(buffer.toString());
		}
		account = signedInAccount;
		// Only the player request is asynchronous; its callback writes the result into player,
		// cast to Player.
		Games.getPlayersClient(FrameworkWrapper.getActivity(), signedInAccount).getCurrentPlayer().f(new v2.e_2() {
			@Override
			public void a(Object currentPlayer) {
				player = (Player) currentPlayer;
			}
		});
	}

	@Override
	public void onSignInFailed() {
		if (debugLogs) {
			FrameworkWrapper.logDebug("SocialGamingBackendGooglePlay(" + moduleIdentifier + "): onSignInFailed()\n    Thread: " + FrameworkWrapper.getThreadInfo());
		}
		// Sign-in failure and sign-out take the same path, leaving account and player cleared
		// through reset().
		achievements.reset();
	}

	@Override
	public void onSignOutSuccessful() {
		if (debugLogs) {
			FrameworkWrapper.logDebug("SocialGamingBackendGooglePlay(" + moduleIdentifier + "): onSignOutSuccessful()\n    Thread: " + FrameworkWrapper.getThreadInfo());
		}
		achievements.reset();
	}

	@Override
	public void onPlayServicesWillStop() {
		// the account stays until a sign-out says otherwise
	}

	/**
	 * This and the calls below delegate without checking sign-in state here.
	 */
	public void requestAchievements() {
		achievements.requestAchievements();
	}

	public void submitProgress(String achievementIdentifier, int progress) {
		achievements.submitProgress(achievementIdentifier, progress);
	}

	public void unlockAchievement(String achievementIdentifier) {
		achievements.unlockAchievement(achievementIdentifier);
	}

	public void showAchievements() {
		achievements.showAchievements();
	}

	/**
	 * context, timescope and includeSelf pass unchanged to GooglePlayLeaderboards.
	 */
	public void loadScores(String leaderboardIdentifier, SocialGamingScore.Context context, SocialGamingScore.Timescope timescope, boolean includeSelf) {
		leaderboards.loadScores(leaderboardIdentifier, context, timescope, includeSelf);
	}

	public void submitScore(String leaderboardIdentifier, long score) {
		leaderboards.submitScore(leaderboardIdentifier, score);
	}

	public void showLeaderboard(String leaderboardIdentifier) {
		leaderboards.showLeaderboard(leaderboardIdentifier);
	}

}
