package com.hg.framework;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.tasks.Task;
import com.hg.framework.manager.SocialGamingManager;
import com.hg.framework.manager.SocialGamingScore;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Maps local leaderboard IDs to Google Play IDs and forwards score loading, submission and
 * display.
 */
class GooglePlayLeaderboards
{
	private SocialGamingBackendGooglePlay backend = null;

	private boolean debugEnabled = false;

	/**
	 * Each local gameId maps to a remote storeId. A duplicate gameId keeps the last mapping.
	 */
	private HashMap<String, String> idMappings = new HashMap<>();


	/**
	 * Constructor.
	 *
	 * @param backendGooglePlay the parent social gaming backend.
	 * @param properties the property list containing the configuration.
	 * @param debugEnabled true if debug mode is enabled; false otherwise
	 */
	GooglePlayLeaderboards(SocialGamingBackendGooglePlay backendGooglePlay, HashMap<String, String> properties, boolean debugEnabled)
	{
		this.backend = backendGooglePlay;
		this.debugEnabled = debugEnabled;

		StringBuilder debugInfo = null;
		if (debugEnabled)
		{
			debugInfo = new StringBuilder();
			debugInfo.append("SocialGamingBackendGooglePlay(").append(this.backend.getModuleIdentifier()).append("): Leaderboard Mappings:");
		}

		// Setup the leaderboard mappings
		int nIndex = 0;
		// Properties are read from index 0 upward, and the first missing gameId ends the scan.
		while (true)
		{
			final String localIdentifier = FrameworkWrapper.getStringProperty("googleplay.leaderboard." + nIndex + ".gameId", properties, null);
			if (localIdentifier == null)
			{
				break;
			}

			// When no storeId is set, the local ID is mapped to itself.
			final String remoteIdentifier = FrameworkWrapper.getStringProperty("googleplay.leaderboard." + nIndex + ".storeId", properties, localIdentifier);

			this.idMappings.put(localIdentifier, remoteIdentifier);

			if (debugEnabled && debugInfo != null)
			{
				debugInfo.append("\n    ").append(localIdentifier).append(" -> ").append(remoteIdentifier);
			}

			nIndex++;
		}

		if (debugEnabled && debugInfo != null)
		{
			FrameworkWrapper.logDebug(debugInfo.toString());
		}
	}

	/**
	 * Maps the local leaderboard ID to the remote leaderboard ID.
	 *
	 * @param leaderboardID the local leaderboard ID.
	 * @return the mapped ID or the unchanged parameter if no mapping is available.
	 */
	private String mapLeaderboardId(String leaderboardID)
	{
		// An unmapped ID is passed to Google unchanged, which lets a raw store ID work directly.
		String remoteId = this.idMappings.get(leaderboardID);
		if (remoteId == null)
		{
			return leaderboardID;
		}
		return remoteId;
	}

	/**
	 * Loads the scores of a leaderboard.
	 *
	 * @param leaderboardId The leaderboard ID.
	 * @param context The context to load the scores for.
	 * @param timescope The time scope to load the scores for.
	 * @param includeSelf true if the scores should be relative to the own user.
	 */
	void loadScores(final String leaderboardId, SocialGamingScore.Context context, SocialGamingScore.Timescope timescope, final boolean includeSelf)
	{
		final String remoteLeaderboardId = mapLeaderboardId(leaderboardId);

		// Leaderboard collection passed to the Google API.
		int googleCollection = 0;
		// Friends and UserOnly share one collection value, and every other context uses 0.
		switch (context)
		{
			case Friends:
			case UserOnly:
				googleCollection = 3;
				break;
			default:
				googleCollection = 0;
				break;
		}

		// Leaderboard time span passed to the Google API.
		int googleTimeSpan = 0;
		// Any timescope other than Day or Week uses the last value.
		switch (timescope)
		{
			case Day:
				googleTimeSpan = 0;
				break;
			case Week:
				googleTimeSpan = 1;
				break;
			default:
				googleTimeSpan = 2;
				break;
		}

		final GoogleSignInAccount googleSignInAccount = backend.getGoogleSignInAccount();

        if (googleSignInAccount != null) {
            Activity activity = FrameworkWrapper.getActivity();
            LeaderboardsClient leaderboardsClient = Games.getLeaderboardsClient(activity, googleSignInAccount);

            // Requests at most 25 entries centred on the player.
            leaderboardsClient.loadPlayerCenteredScores(remoteLeaderboardId, googleTimeSpan, googleCollection, 25)
                    .c(new v2.c_2() {

                        @Override
                        public void onComplete(Task gResult) {


                            if (!gResult.m()) {
                                // The failure is reported, and no scores are delivered on this
                                // path: a failed task holds no result to read or release.
                                SocialGamingManager.fireOnFailedToReceiveScores(backend.getModuleIdentifier(), leaderboardId);
                                return;
                            }

                            LeaderboardsClient.LeaderboardScores leaderboardScores = (LeaderboardsClient.LeaderboardScores) ((AnnotatedData) gResult.j()).get();
                            LeaderboardScoreBuffer scoreData = leaderboardScores.getScores();



                            if (debugEnabled) {
                                FrameworkWrapper.logDebug("SocialGamingBackendGooglePlay(): onScoresLoaded()\n    Thread: " + FrameworkWrapper.getThreadInfo());
                            }

                            Player currentPlayer = backend.getPlayerInformation();
                            // Build the resulting score data.
                            int nScoreCount = scoreData.getCount();
                            boolean addedSelfScore = false;
                            ArrayList<SocialGamingScore> scores = new ArrayList<>(nScoreCount);
                            for (int i = 0; i < nScoreCount; i++) {
                                LeaderboardScore score = scoreData.get(i);
                                boolean isSelf = currentPlayer.getPlayerId().equals(score.getScoreHolder().getPlayerId());
                                // When includeSelf is false, the player's own entry is dropped.
                                if (!includeSelf && isSelf) {
                                    continue;
                                }
                                // This records whether the player's own entry was included, so a
                                // placeholder can be added below when it is missing.
                                addedSelfScore |= isSelf;
                                String photoUri;
                                Uri imageUri = score.getScoreHolderIconImageUri();
                                if (imageUri != null)
                                    photoUri = imageUri.toString();
                                else
                                    photoUri = "";

                                SocialGamingManager.fireOnCreatePlayer(backend.getModuleIdentifier(), score.getScoreHolder().getPlayerId(), score.getScoreHolder().getDisplayName(), photoUri);

                                scores.add(new SocialGamingScore(score.getScoreHolder().getPlayerId(), score.getScoreHolder().getDisplayName(), score.getRawScore()));

                            }
                            if (!addedSelfScore && includeSelf) {
                                // When includeSelf is true and the player is not in the returned
                                // page, the player is appended last with score 0.
                                scores.add(new SocialGamingScore(currentPlayer.getPlayerId(), currentPlayer.getDisplayName(), 0L));
                            }

                            // Scores hold only strings and longs, so the buffer can be released
                            // before they are delivered.
                            leaderboardScores.release();
                            SocialGamingManager.fireOnScoresReceived(backend.getModuleIdentifier(), leaderboardId, scores);
                        }
                        });
        } else {
            SocialGamingManager.fireOnFailedToReceiveScores(backend.getModuleIdentifier(), leaderboardId);
        }
	}


	/**
	 * Submits a score to a leaderboard.
	 *
	 * @param leaderboardId The leaderboard ID.
	 * @param score The new score.
	 */
	void submitScore(String leaderboardId, long score)
	{
		final String remoteLeaderboardId = mapLeaderboardId(leaderboardId);

		try
		{
			final GoogleSignInAccount googleSignInAccount = backend.getGoogleSignInAccount();

			if (googleSignInAccount != null) {
                Activity activity = FrameworkWrapper.getActivity();
				// The submitted event fires right after the call is issued, without waiting for
				// its outcome. Without an account, neither the success nor the failure event
				// fires.
				Games.getLeaderboardsClient(activity, googleSignInAccount).submitScore(remoteLeaderboardId, score);

				SocialGamingManager.fireOnScoreSubmitted(backend.getModuleIdentifier(), leaderboardId, score);
            }
		}
		catch (Exception ex)
		{
			SocialGamingManager.fireOnFailedToSubmitScore(backend.getModuleIdentifier(), leaderboardId, score);
		}
	}

	/**
	 * Show leaderboard screen on Google Play backend.
	 *
	 * @param leaderboardID The ID of the leaderboard that shall be shown. If null or empty all leaderboards are shown.
	 */
	void showLeaderboard(String leaderboardID)
	{
	    final GoogleSignInAccount googleSignInAccount = backend.getGoogleSignInAccount();
        if (googleSignInAccount != null) {
            Activity activity = FrameworkWrapper.getActivity();
            LeaderboardsClient leaderboardsClient = Games.getLeaderboardsClient(activity, googleSignInAccount);

            // A null or empty ID opens the list of all leaderboards.
            if (leaderboardID == null || "".equals(leaderboardID)) {
                Task<Intent> intentTask = leaderboardsClient.getAllLeaderboardsIntent();

                intentTask.f(new v2.e_2() {
                    @Override
                    public void a(Object o) {
                        launchIntent((Intent)o);
                    }

                    public void launchIntent(Intent intent) {

                    // getInstance() is called when the intent launches, so a manager that was torn
                    // down is re-created here.
                    int rc = GooglePlaySignInManager.getInstance().getLeaderboardsRequestCode();
                    Activity activity = FrameworkWrapper.getActivity();
                    activity.startActivityForResult(intent, rc);
            }
    });

            } else {
                // Use converted ID for Google lookup.
                leaderboardID = mapLeaderboardId(leaderboardID);
                Task<Intent> intentTask = leaderboardsClient.getLeaderboardIntent(leaderboardID);

                intentTask.f(new v2.e_2() {
                    @Override
                    public void a(Object o) {
                        launchIntent((Intent)o);
                    }

                    public void launchIntent(Intent intent) {
                        int rc = GooglePlaySignInManager.getInstance().getLeaderboardsRequestCode();
                        Activity activity = FrameworkWrapper.getActivity();
                        activity.startActivityForResult(intent, rc);
                    }
                });

            }
        }

	}


}
