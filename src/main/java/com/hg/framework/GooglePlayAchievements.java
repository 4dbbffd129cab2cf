/*
 * Keeps the game's configured Google Play achievements in memory, copies their unlock state and
 * step counts from the Games achievements client, and turns local progress into remote step
 * counts. The constructor builds the list from numbered properties. The first request or
 * submission starts a single load, and submissions that arrive before it finishes are queued. The
 * load callback fills in the remote fields, sets loaded, replays the queue and answers a deferred
 * request. After that, submitProgress sends setSteps or unlock and reports the outcome through
 * SocialGamingManager events, and reset returns everything to the unloaded state.
 */
package com.hg.framework;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.hg.framework.manager.SocialGamingAchievement;
import com.hg.framework.manager.SocialGamingManager;

import java.util.ArrayList;
import java.util.HashMap;

class GooglePlayAchievements
{
	// Google API
	private SocialGamingBackendGooglePlay backend;

	// Logging
	private boolean debugEnabled = false;

	// Achievement Data
	private boolean loaded = false;
	/**
	 * Set when a load is started and cleared by reset() or a failed load. Because of this, at most
	 * one load starts per reset and failed load, even when many requests or submissions arrive first.
	 */
	private boolean loadRequested = false;
	/**
	 * Holds the configured achievements in property index order. findByRemoteId scans this list,
	 * and the SocialGamingAchievement objects in it are the same ones held in
	 * achievementsByLocalId, so a change made through either one shows in both.
	 */
	private ArrayList<SocialGamingAchievement> achievements = null;
	/**
	 * Holds submissions made before the first load completes. They are replayed in arrival order,
	 * or answered as failed when the load fails, and then cleared once the load callback has run.
	 */
	private ArrayList<PendingSubmission> pendingSubmissions = new ArrayList<>();
	/**
	 * Set when requestAchievements is called before loading; a successful load then calls
	 * requestAchievements once more, and because loaded is true by then, the callback fires the
	 * achievements-received event.
	 */
	private boolean refreshPending = false;
	/**
	 * Keyed by gameId. If two property entries share a gameId, the map keeps the later one while
	 * the list keeps both.
	 */
	private HashMap<String, SocialGamingAchievement> achievementsByLocalId = new HashMap<>();

	/**
	 * An inner (non-static) class, so replay calls submitProgress on the enclosing instance.
	 */
	private class PendingSubmission
	{
		private final String localId;
		private final int steps;

		PendingSubmission(final String localId, final int steps)
		{
			this.localId = localId;
			this.steps = steps;
		}

		/**
		 * Called only after loaded is set, so submitProgress takes its normal path and does not
		 * queue the submission again.
		 */
		public void replay()
		{
			submitProgress(localId, steps);
		}
	}

	/**
	 * Constructor.
	 *
	 * @param backendGooglePlay the Google play backend instance.
	 * @param properties the properties configuration.
	 * @param debugEnabled true if debug mode is enabled; false otherwise.
	 */
	GooglePlayAchievements(SocialGamingBackendGooglePlay backendGooglePlay, HashMap<String, String> properties, boolean debugEnabled)
	{
		this.backend = backendGooglePlay;
		this.debugEnabled = debugEnabled;

		StringBuilder debugInfo = null;
		if (debugEnabled)
		{
			debugInfo = new StringBuilder();
			debugInfo.append("SocialGamingBackendGooglePlay(").append(this.backend.getModuleIdentifier()).append("): Achievement Data:");
		}

		// Setup the achievement data
		this.achievements = new ArrayList<>();

		// Reads googleplay.achievement.0, .1, ... in order and stops at the first index with no
		// gameId, so a gap in the numbering hides every entry after it.
		int index = 0;
		while (true)
		{
			final String localIdentifier = FrameworkWrapper.getStringProperty("googleplay.achievement." + index + ".gameId", properties, null);
			if (localIdentifier == null)
			{
				break;
			}

			// storeId defaults to the gameId, so an achievement whose remote ID matches its local
			// ID needs no storeId property.
			final String remoteIdentifier = FrameworkWrapper.getStringProperty("googleplay.achievement." + index + ".storeId", properties, localIdentifier);
			SocialGamingAchievement.AchievementType type = null;
			// Any value other than "default" or "incremental", including a missing one, leaves
			// type null; only the warnings after a load compare it.
			final String typeString = FrameworkWrapper.getStringProperty("googleplay.achievement." + index + ".type", properties, null);
			if ("default".equals(typeString))
			{
				type = SocialGamingAchievement.AchievementType.DEFAULT;
			}
			else if ("incremental".equals(typeString))
			{
				type = SocialGamingAchievement.AchievementType.INCREMENTAL;
			}

			// Steps is the local scale that progress is measured in; it defaults to 1, so a single
			// submission of 1 completes the achievement.
			final int steps = FrameworkWrapper.getIntegerProperty("googleplay.achievement." + index + ".steps", properties, 1);

			SocialGamingAchievement newAchievement = new SocialGamingAchievement(localIdentifier, remoteIdentifier, type, steps);
			achievements.add(newAchievement);
			achievementsByLocalId.put(localIdentifier, newAchievement);

			if (debugEnabled && debugInfo != null)
			{
				debugInfo.append("\n    Local Identifier:").append(localIdentifier);
				debugInfo.append("\n    Remote Identifier:").append(remoteIdentifier);
				debugInfo.append("\n    Type:").append(type);
				debugInfo.append("\n    Steps:").append(steps);
			}

			index++;
		}

		if (debugEnabled && debugInfo != null)
		{
			FrameworkWrapper.logDebug(debugInfo.toString());
		}
	}

	/**
	 * Tries to find a achievement by local ID.
	 *
	 * @param id The local ID.
	 * @return the achievement or null.
	 */
	private SocialGamingAchievement findByLocalId(String id)
	{
		// Returns null for an unknown ID. submitProgress depends on its try block to turn the
		// resulting NullPointerException into a failed-submit event.
		return this.achievementsByLocalId.get(id);
	}


	/**
	 * Tries to find a achievement by remote ID.
	 *
	 * @param id The remote ID.
	 * @return the achievement or null.
	 */
	private SocialGamingAchievement findByRemoteId(String id)
	{
		// A linear scan that returns the first entry whose remoteIdentifier equals the ID, so when
		// two entries share a storeId only the first one receives loaded data.
		int nAchievementsCount = this.achievements.size();
		for (int i=0; i<nAchievementsCount; i++)
		{
			SocialGamingAchievement achievement = this.achievements.get(i);
			if (achievement.remoteIdentifier.equals(id))
			{
				return achievement;
			}
		}
		return null;
	}


	/**
	 * Loads the achievements.
	 */
	private void loadAchievements()
	{
		final GoogleSignInAccount googleSignInAccount = backend.getGoogleSignInAccount();
		// With no signed-in account nothing starts and loadRequested stays false, so the next
		// request or submission tries again while queued submissions stay queued.
		if (googleSignInAccount != null) {
			// Only a load that is started counts as requested.
			loadRequested = true;

            Activity activity = FrameworkWrapper.getActivity();
            // load(true) is passed to the achievements client; the result arrives later in the
            // listener, not in this call.
            Games.getAchievementsClient(activity, googleSignInAccount).load(true)
                    .c(new v2.c_2()
					{

                        @Override
                        public void onComplete(Task gResult) {
                            // The m() branch reads the data from j() and completes the load. Every
                            // other outcome goes to the else branch below.
                            if (gResult.m()) {
                                StringBuilder debugInfo = null;
                                if (debugEnabled) {
                                    debugInfo = new StringBuilder();
                                    debugInfo.append("SocialGamingBackendGooglePlay(")
                                            .append(backend.getModuleIdentifier())
                                            .append("): onAchievementsLoaded()\n").append("    Thread: ")
                                            .append(FrameworkWrapper.getThreadInfo());
                                }

                                AnnotatedData<AchievementBuffer> data = (AnnotatedData<AchievementBuffer>) gResult.j();
                                // On this early return the buffer is still released, but loaded is
                                // left unset and the queue is left untouched.
                                if (achievements == null) {
                                    FrameworkWrapper.logInfo("Disposed");
                                    data.get().release();
                                    return;
                                }
                                int achievementCount = data.get().getCount();
                                if (debugEnabled && debugInfo != null) {
                                    debugInfo.append("\n    AchievementCount: ").append(achievementCount);
                                }
                                // Entries returned by the server that are not configured are
                                // logged and skipped, and configured achievements the server does
                                // not return keep their current fields.
                                for (int n = 0; n < achievementCount; n++) {
                                    Achievement achievement = data.get().get(n);
                                    SocialGamingAchievement socialAchievement = findByRemoteId(achievement.getAchievementId());
                                    if (socialAchievement != null) {
                                        // STATE_UNLOCKED is the only state this code counts as
                                        // unlocked.
                                        socialAchievement.unlocked = achievement.getState() == Achievement.STATE_UNLOCKED;
                                        if (achievement.getType() == Achievement.TYPE_INCREMENTAL) {
                                            socialAchievement.remoteType = SocialGamingAchievement.AchievementType.INCREMENTAL;
                                            // When the remote step total differs from the local
                                            // steps, the local progress is scaled down with
                                            // integer division: 45 of 100 remote steps with 10
                                            // local steps gives 45 * 10 / 100 = 4.
                                            if (achievement.getTotalSteps() != socialAchievement.steps) {
                                                socialAchievement.remoteTotalSteps = achievement.getTotalSteps();
                                                socialAchievement.remoteCurrentSteps = achievement.getCurrentSteps();
                                                socialAchievement.progress = achievement.getCurrentSteps() * socialAchievement.steps / achievement.getTotalSteps();
                                            } else {
                                                // With equal totals, local progress and remote steps
                                                // are the same count.
                                                socialAchievement.remoteTotalSteps = socialAchievement.steps;
                                                socialAchievement.remoteCurrentSteps = achievement.getCurrentSteps();
                                                socialAchievement.progress = achievement.getCurrentSteps();
                                            }
                                            // The mismatch is only logged. submitProgress switches
                                            // on remoteType, so the server's type decides how
                                            // later submissions are sent.
                                            if (socialAchievement.type != socialAchievement.remoteType) {
                                                FrameworkWrapper.logWarning("Achievement " + socialAchievement.identifier + " has wrong type: " + socialAchievement.type + " Expected: " + socialAchievement.remoteType);
                                            }
                                            if (debugEnabled && debugInfo != null) {
                                                debugInfo.append("\n    Incremental Achievement: ").append(achievement.getName());
                                                debugInfo.append("\n      Achievement Identifier: ").append(achievement.getAchievementId());
                                                debugInfo.append("\n      Progress: ").append(achievement.getCurrentSteps()).append("/").append(achievement.getTotalSteps());
                                                debugInfo.append("\n      Status: ").append(achievement.getState());
                                            }
                                        } else {
                                            socialAchievement.remoteType = SocialGamingAchievement.AchievementType.DEFAULT;
                                            if (socialAchievement.type != socialAchievement.remoteType) {
                                                FrameworkWrapper.logWarning("Achievement " + socialAchievement.identifier + " has wrong type: " + socialAchievement.type + " Expected: " + socialAchievement.remoteType);
                                            }
                                            // A standard achievement is treated as one step, 1 if
                                            // unlocked and 0 otherwise, so progress and
                                            // remoteCurrentSteps become 0 or 1.
                                            socialAchievement.remoteCurrentSteps = socialAchievement.progress = (socialAchievement.unlocked ? 1 : 0);
                                            socialAchievement.remoteTotalSteps = 1;
                                            if (debugEnabled && debugInfo != null) {
                                                debugInfo.append("\n    Standard Achievement: ").append(achievement.getName());
                                                debugInfo.append("\n      Achievement Identifier: ").append(achievement.getAchievementId());
                                                debugInfo.append("\n      Status: ").append(achievement.getState());
                                            }
                                        }
                                    } else {
                                        FrameworkWrapper.logWarning("No achievement matches the remote id: " + achievement.getAchievementId());
                                    }
                                }
                                // loaded must be set before the replay loop; otherwise each
                                // replayed submitProgress call would add itself back to
                                // pendingSubmissions.
                                loaded = true;
                                for (int i = 0; i < pendingSubmissions.size(); i++) {
                                    PendingSubmission pendingSubmission = pendingSubmissions.get(i);
                                    pendingSubmission.replay();
                                }
                                // Clearing after the loop ensures every queued entry ran once, in
                                // the order it arrived.
                                pendingSubmissions.clear();
                                if (refreshPending) {
                                    requestAchievements();
                                }
                                refreshPending = false;
                                if (debugEnabled && debugInfo != null) {
                                    FrameworkWrapper.logDebug(debugInfo.toString());
                                }
                                // The buffer is released only after all reads from it, including
                                // those inside findByRemoteId lookups, are done.
                                data.get().release();


                            } else {
                                // A failed load answers the queued submissions as failed, and the
                                // next request or submission starts a new load.
                                loadRequested = false;
                                for (int i = 0; i < pendingSubmissions.size(); i++) {
                                    SocialGamingManager.fireOnFailedToSubmitAchievement(backend.getModuleIdentifier(), pendingSubmissions.get(i).localId);
                                }
                                pendingSubmissions.clear();
                            }
                        }
                    });
        }
	}

	/**
	 * Reset the achievement data.
	 */
	void reset()
	{
		// The backend is reset first, then local state: each achievement's loaded data is cleared,
		// and queued submissions are dropped without a failure event.
		this.backend.reset();
		this.loaded = false;
		this.loadRequested = false;

		int nAchievementsCount = this.achievements.size();
		for (int i=0; i<nAchievementsCount; i++)
		{
			SocialGamingAchievement achievement = this.achievements.get(i);
			achievement.clear();
		}
		this.refreshPending = false;
		this.pendingSubmissions.clear();
	}

	/**
	 * Requests the achievements.
	 */
	void requestAchievements()
	{
		// Before loading, the request is only recorded, and a load starts unless one is already in
		// progress, so repeated calls start at most one load.
		if (!this.loaded)
		{
			this.refreshPending = true;
			if (!this.loadRequested)
			{
				this.loadAchievements();
			}
		}
		else
		{
			// After loading, the in-memory list is delivered right away with no network call.
			SocialGamingManager.fireOnAchievementsReceived(this.backend.getModuleIdentifier(), this.achievements);
		}
	}


	/**
	 * Submits the achievement progress.
	 *
	 * @param localId The achievement ID.
	 * @param progress The progress in the achievement's configured steps.
	 */
	void submitProgress(String localId, int progress)
	{
		// Queued submissions keep their raw local progress; conversion to remote steps happens
		// when they are replayed, because remoteTotalSteps is only known after the load.
		if (!this.loaded)
		{
			this.pendingSubmissions.add(new PendingSubmission(localId, progress));
			if (!this.loadRequested)
			{
				this.loadAchievements();
			}
			return;
		}

		// Everything from here on is inside the try block, so an unknown localId or any exception
		// thrown by the client calls ends in fireOnFailedToSubmitAchievement.
		SocialGamingAchievement achievement = findByLocalId(localId);
		
		try
		{
			// Don't change achievements that are already unlocked.
			if (achievement.unlocked)
			{
				SocialGamingManager.fireOnAchievementSubmitted(this.backend.getModuleIdentifier(), localId);
				return;
			}

			int nInterpolatedSteps = 0;

			switch (achievement.remoteType)
			{
				case INCREMENTAL:
					// Local progress is mapped onto the remote scale: with steps 10 and
					// remoteTotalSteps 100, progress 3 gives 3 / 10 * 100 = 30 remote steps, and
					// the float result is truncated.
					if (achievement.remoteTotalSteps != achievement.steps)
					{
						float fInterpolatedSteps = (float)progress / (float)achievement.steps * (float)achievement.remoteTotalSteps;
						nInterpolatedSteps = (int)fInterpolatedSteps;
					}
					else
					{
						nInterpolatedSteps = progress;
					}
					// Submitted is reported before the comparison below, so a submission that does
					// not raise the remote count still counts as submitted.
					SocialGamingManager.fireOnAchievementSubmitted(this.backend.getModuleIdentifier(), localId);
					FrameworkWrapper.logDebug(""+nInterpolatedSteps);
					// Only an increase is sent; equal or lower progress changes nothing locally or
					// remotely.
					if (nInterpolatedSteps > achievement.remoteCurrentSteps)
					{
						if (debugEnabled)
						{
							FrameworkWrapper.logDebug("SocialGamingBackendGooglePlay(" + this.backend.getModuleIdentifier() + "): Games.Achievements.increment()\n" + "    AchievementID: " + localId + "\n" + "    Google AchievementID: " + achievement.remoteIdentifier +  "\n" + "    NumSteps: " + progress + "\n" + "    NumInterpolatedSteps: " + nInterpolatedSteps + "\n" + "    Thread: " + FrameworkWrapper.getThreadInfo());
						}

						// Without an account the remote call is skipped, but local progress,
						// remote steps and the unlocked flag are still updated below.
						GoogleSignInAccount googleSignInAccount = backend.getGoogleSignInAccount();
						if (googleSignInAccount != null)
						{
                            Activity activity = FrameworkWrapper.getActivity();
                            Games.getAchievementsClient(activity, googleSignInAccount)
                                    .setSteps(achievement.remoteIdentifier, nInterpolatedSteps);
						}
						achievement.progress = progress;
						achievement.remoteCurrentSteps = nInterpolatedSteps;
						// Unlocking is judged on the local scale, so progress 10 with steps 10
						// unlocks even if truncation left the remote count below its total.
						if (progress >= achievement.steps)
						{
							achievement.unlocked = true;
							SocialGamingManager.fireOnAchievementUnlocked(this.backend.getModuleIdentifier(), localId);
						}
					}
					break;

				case DEFAULT:
					// Submitted fires for every standard submission, while unlock happens only
					// when progress reaches the configured steps.
					SocialGamingManager.fireOnAchievementSubmitted(this.backend.getModuleIdentifier(), localId);
					if (progress >= achievement.steps)
					{
						if (debugEnabled)
						{
							FrameworkWrapper.logDebug("SocialGamingBackendGooglePlay(" + this.backend.getModuleIdentifier() + "): Games.Achievements.unlock()\n" + "    AchievementID: " + localId + "\n" + "    Google AchievementID: " + achievement.remoteIdentifier +  "\n" + "    Thread: " + FrameworkWrapper.getThreadInfo());
						}
						// Set before the account check, so the achievement counts as unlocked
						// locally even when no unlock call is made.
						achievement.unlocked = true;
						GoogleSignInAccount googleSignInAccount = backend.getGoogleSignInAccount();
						if (googleSignInAccount != null) {
                            Activity activity = FrameworkWrapper.getActivity();
                            Games.getAchievementsClient(activity, googleSignInAccount).unlock(achievement.remoteIdentifier);
                        }
						SocialGamingManager.fireOnAchievementUnlocked(this.backend.getModuleIdentifier(), localId);
					}
					break;
			}
		}
		catch (Exception ex)
		{
			SocialGamingManager.fireOnFailedToSubmitAchievement(this.backend.getModuleIdentifier(), localId);
		}
	}

	/**
	 * Show achievements screen on Google Play backend.
	 */
	void showAchievements()
	{
	    final GoogleSignInAccount googleSignInAccount = backend.getGoogleSignInAccount();
	    if (googleSignInAccount != null) {
            Activity activity = FrameworkWrapper.getActivity();
            Games.getAchievementsClient(activity, googleSignInAccount).getAchievementsIntent()
                    .f(new v2.e_2() {
                        @Override
                        public void a(Object o) {
                             launchIntent((Intent)o);
                        }

                        public void launchIntent(Intent intent) {
                            // The request code comes from the sign-in manager singleton, so the
                            // result of the achievements screen reaches its activity-result
                            // listener.
                            int rc = GooglePlaySignInManager.getInstance().getAchievementsRequestCode();
                            Activity activity = FrameworkWrapper.getActivity();
                            activity.startActivityForResult(intent, rc);
                        }
                    });
        }
	}


	/**
	 * Unlock an achievement on Google Play backend.
	 *
	 * @param localId The local achievement ID.
	 */
	void unlockAchievement(String localId)
	{
		// Unlike submitProgress, this lookup is outside any try block, so an unknown localId
		// throws here instead of firing a failure event.
		SocialGamingAchievement achievement = findByLocalId(localId);

		// The configured steps are passed as local progress, which completes the achievement.
		submitProgress(localId, achievement.steps);
	}
}
