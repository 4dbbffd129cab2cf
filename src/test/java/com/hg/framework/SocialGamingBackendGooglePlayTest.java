/*
 * Drives SocialGamingBackendGooglePlay against an in-memory Play Games service under Robolectric,
 * checking both what it reports through SocialGamingManager's listener and what the service then
 * holds. setUp defines two achievements and a leaderboard, puts a fresh account on the device,
 * builds a FrameworkActivity and only then creates and initialises the backend, so each test
 * starts with a signed-in player and an activity on screen. The listener turns every callback into
 * a short string in one shared list, which lets a test assert the exact order of events.
 * serviceState reads the service directly, bypassing the backend, and nextStarted takes the
 * intents the backend launched.
 */
package com.hg.framework;

import static com.hg.framework.TestSupport.properties;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.hg.framework.manager.SocialGamingAchievement;
import com.hg.framework.manager.SocialGamingManager;
import com.hg.framework.manager.SocialGamingScore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import signin.SignInHelper;

@RunWith(RobolectricTestRunner.class)
public class SocialGamingBackendGooglePlayTest {

	/**
	 * Static so it keeps counting across the tests of the class; appended to account and
	 * leaderboard ids, it keeps each test's player and scores apart in the shared service.
	 */
	private static int runs;

	private final List<String> events = new ArrayList<String>();
	/**
	 * Filled by onAchievementsReceived in delivery order; in the tests that read it, index 1 is
	 * the collect achievement.
	 */
	private final List<SocialGamingAchievement> received = new ArrayList<SocialGamingAchievement>();
	private ActivityController<FrameworkActivity> controller;
	private GoogleSignInAccount alice;
	private String leaderboard;
	private SocialGamingBackendGooglePlay backend;

	@Before
	public void setUp() {
		// Each test plays a new player on a new leaderboard of the one in-memory service.
		runs++;
		alice = new GoogleSignInAccount("alice-" + runs, "Alice");
		leaderboard = "lb-" + runs;
		Games.defineAchievement("ach.win", "Win", Achievement.TYPE_STANDARD, 1);
		// The service counts 100 steps for ach.collect while the backend maps it to 10 local steps
		// below, so one local step is 10 remote steps: local 3 is sent as 30, and remote 45 is
		// read back as 4.
		Games.defineAchievement("ach.collect", "Collect", Achievement.TYPE_INCREMENTAL, 100);
		Games.defineLeaderboard(leaderboard);
		Games.setNetworkAvailable(true);
		SignInHelper.setDeviceAccount(alice);
		controller = Robolectric.buildActivity(FrameworkActivity.class).setup();
		SocialGamingManager.setListener(new SocialGamingManager.Listener() {
			public void onAchievementsReceived(String moduleIdentifier, ArrayList<SocialGamingAchievement> achievements) { events.add("received"); received.addAll(achievements); }
			public void onAchievementSubmitted(String moduleIdentifier, String achievementIdentifier) { events.add("submitted " + achievementIdentifier); }
			public void onAchievementUnlocked(String moduleIdentifier, String achievementIdentifier) { events.add("unlocked " + achievementIdentifier); }
			public void onFailedToSubmitAchievement(String moduleIdentifier, String achievementIdentifier) { events.add("failed " + achievementIdentifier); }
			public void onCreatePlayer(String moduleIdentifier, String playerId, String name, String photoUri) { events.add("player " + name); }
			public void onScoresReceived(String moduleIdentifier, String leaderboardIdentifier, ArrayList<SocialGamingScore> scores) {
				StringBuilder text = new StringBuilder("scores " + leaderboardIdentifier);
				for (SocialGamingScore score : scores) {
					text.append(" ").append(score.playerName).append("=").append(score.score);
				}
				events.add(text.toString());
			}
			public void onFailedToReceiveScores(String moduleIdentifier, String leaderboardIdentifier) { events.add("no scores " + leaderboardIdentifier); }
			public void onScoreSubmitted(String moduleIdentifier, String leaderboardIdentifier, long score) { events.add("score submitted " + score); }
		});
		// The gameId of each numbered entry (win, collect, score) is what tests pass to the
		// backend; the storeId is what the service knows, here the per-test leaderboard.
		backend = new SocialGamingBackendGooglePlay("social", properties(
				"googleplay.achievement.0.gameId", "win", "googleplay.achievement.0.storeId", "ach.win", "googleplay.achievement.0.type", "default",
				"googleplay.achievement.1.gameId", "collect", "googleplay.achievement.1.storeId", "ach.collect",
				"googleplay.achievement.1.type", "incremental", "googleplay.achievement.1.steps", "10",
				"googleplay.leaderboard.0.gameId", "score", "googleplay.leaderboard.0.storeId", leaderboard));
		backend.init();
	}

	@After
	public void tearDown() {
		backend.dispose();
	}

	/**
	 * Looks the achievement up in the service for the given account, so a test can check what
	 * really reached it; returns null when the id is not among those loaded.
	 */
	private Achievement serviceState(GoogleSignInAccount account, String id) {
		AchievementBuffer buffer = Games.getAchievementsClient(controller.get(), account).load(true).j().get();
		for (int i = 0; i < buffer.getCount(); i++) {
			if (buffer.get(i).getAchievementId().equals(id)) {
				return buffer.get(i);
			}
		}
		return null;
	}

	/**
	 * Each call takes the next recorded launch off the shadow's queue, so two calls in a row
	 * return two different intents.
	 */
	private ShadowActivity.IntentForResult nextStarted() {
		return Shadows.shadowOf(controller.get()).getNextStartedActivityForResult();
	}

	@Test
	public void achievementsAreRequestedProgressedUnlockedAndShown() {
		backend.requestAchievements();
		assertEquals(List.of("received"), events);
		assertEquals(2, received.size());
		backend.submitProgress("collect", 3);
		backend.submitProgress("win", 1);
		// Local 3 steps times 10 remote steps per local step gives 30 on the service.
		assertEquals(30, serviceState(alice, "ach.collect").getCurrentSteps());
		backend.unlockAchievement("collect");
		backend.showAchievements();

		// Win is a standard achievement, so progress 1 both submits and unlocks it; collect at 3
		// of 10 is only submitted, and the explicit unlock reports submitted and unlocked
		// together.
		assertEquals(List.of("received", "submitted collect", "submitted win", "unlocked win", "submitted collect", "unlocked collect"), events);
		assertEquals(Achievement.STATE_UNLOCKED, serviceState(alice, "ach.win").getState());
		assertEquals(Achievement.STATE_UNLOCKED, serviceState(alice, "ach.collect").getState());
		ShadowActivity.IntentForResult shown = nextStarted();
		assertEquals(AchievementsClient.SHOW_ACHIEVEMENTS, shown.intent.getAction());
		// The show intent carries the request code handed out by GooglePlaySignInManager, which
		// the last test expects to change after a teardown.
		assertEquals(GooglePlaySignInManager.getInstance().getAchievementsRequestCode(), shown.requestCode);
	}

	@Test
	public void scoresOfTwoPlayersAreLoadedSubmittedAndShown() {
		GoogleSignInAccount bob = new GoogleSignInAccount("bob-" + runs, "Bob");
		// Bob's score goes straight to the service under his own account, so the backend learns of
		// him only through the load.
		Games.getLeaderboardsClient(controller.get(), bob).submitScore(leaderboard, 500);
		backend.submitScore("score", 300);
		backend.loadScores("score", SocialGamingScore.Context.Public, SocialGamingScore.Timescope.AllTime, true);
		backend.loadScores("score", SocialGamingScore.Context.Public, SocialGamingScore.Timescope.Week, false);
		backend.showLeaderboard("score");
		backend.showLeaderboard(null);

		// For each load, onCreatePlayer fires for every listed player before the score list,
		// highest score first; the second load, by week and with false, lists only Bob.
		assertEquals(List.of("score submitted 300", "player Bob", "player Alice", "scores score Bob=500 Alice=300",
				"player Bob", "scores score Bob=500"), events);
		assertEquals(LeaderboardsClient.SHOW_LEADERBOARDS, nextStarted().intent.getAction()); // the latest first
		Intent one = nextStarted().intent;
		assertEquals(LeaderboardsClient.SHOW_LEADERBOARD, one.getAction());
		assertEquals(leaderboard, one.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));
	}

	@Test
	public void aPlayerBelowTheFirstPageGetsHisOwnScore() {
		for (int i = 0; i < 27; i++) {
			Games.getLeaderboardsClient(controller.get(), new GoogleSignInAccount("p" + i + "-" + runs, "P" + i)).submitScore(leaderboard, 100 + i);
		}
		backend.submitScore("score", 5);
		// Drops the submission event so the last entry is the load's score list.
		events.clear();
		backend.loadScores("score", SocialGamingScore.Context.Public, SocialGamingScore.Timescope.AllTime, true);

		// The 27 others score 100 to 126, all above Alice's 5, yet the list still ends with her
		// own entry right after the lowest of them.
		assertTrue(events.get(events.size() - 1).endsWith(" P2=102 P1=101 P0=100 Alice=5"));
	}

	@Test
	public void theFriendsCollectionWithoutAScoreOfHisOwnAddsThePlayerWithZero() {
		Games.getLeaderboardsClient(controller.get(), new GoogleSignInAccount("bob-" + runs, "Bob")).submitScore(leaderboard, 500);
		// Bob has a score on the leaderboard but the Friends load does not list him; the backend
		// reports the signed-in player alone with 0, and no onCreatePlayer event comes.
		backend.loadScores("score", SocialGamingScore.Context.Friends, SocialGamingScore.Timescope.Day, true);

		assertEquals(List.of("scores score Alice=0"), events);
	}

	@Test
	public void aSignOutResetsTheAchievementsAndWhatIsAskedSignedOutRunsOnceSignedInAgain() {
		backend.requestAchievements();
		SignInHelper.signOut();
		// Signing out clears remoteType on the achievements already handed to the listener.
		assertTrue(received.get(0).remoteType == null);
		// The remote steps change while signed out, so the value read after signing in has to come
		// from the service.
		Games.getAchievementsClient(controller.get(), alice).setSteps("ach.collect", 45);
		events.clear();
		received.clear();
		backend.requestAchievements();
		backend.submitProgress("win", 1);
		// Signed out, neither the request nor the progress reports anything yet.
		assertEquals(List.of(), events);

		SignInHelper.setDeviceAccount(alice);
		// With the account back and the activity cycled, the work held while signed out runs, the
		// progress before the load; the two requests yield one received event.
		controller.pause().stop().restart().resume();
		backend.requestAchievements();
		assertEquals(List.of("submitted win", "unlocked win", "received"), events);
		// 45 remote steps divided by 10 per local step is 4.5, reported as 4.
		assertEquals(4, received.get(1).progress);
		assertEquals(Achievement.STATE_UNLOCKED, serviceState(alice, "ach.win").getState());
	}

	@Test
	public void remoteStepsAreReadInLocalUnitsAndProgressAtOrBelowThemSendsNothing() {
		Games.getAchievementsClient(controller.get(), alice).setSteps("ach.collect", 45);
		backend.requestAchievements();
		assertEquals(4, received.get(1).progress);

		backend.submitProgress("collect", 4);
		// Progress 4 equals what the service already holds in local units, so its 45 steps stay,
		// while the listener still gets submitted collect.
		assertEquals(45, serviceState(alice, "ach.collect").getCurrentSteps());
		assertEquals(List.of("received", "submitted collect"), events);
	}

	@Test
	public void anUnlockedAchievementStaysUntouchedAndAnUnknownOneFails() {
		Games.getAchievementsClient(controller.get(), alice).unlock("ach.win");
		backend.requestAchievements();
		backend.submitProgress("win", 1);
		backend.submitProgress("unknown", 1);

		// An achievement already unlocked is reported as submitted with no unlocked event; an id
		// missing from the properties fails at once.
		assertEquals(List.of("received", "submitted win", "failed unknown"), events);
	}

	@Test
	public void anUnlockBeforeTheFirstLoadIsQueuedAndUnlocksAfterIt() {
		// No requestAchievements comes first: the unlock still reaches the service, leaving it at
		// the full 100 steps, and no received event is reported.
		backend.unlockAchievement("collect");

		assertEquals(List.of("submitted collect", "unlocked collect"), events);
		assertEquals(100, serviceState(alice, "ach.collect").getCurrentSteps());
	}

	@Test
	public void aFailedLoadFailsTheQueuedSubmissionsAndTheNextRequestLoadsAgain() {
		Games.setNetworkAvailable(false);
		backend.requestAchievements();
		backend.submitProgress("win", 1);
		// With the network down the load reports nothing, and the progress waiting behind it is
		// failed rather than kept.
		assertEquals(List.of("failed win"), events);

		Games.setNetworkAvailable(true);
		backend.requestAchievements();
		// The earlier failure is not remembered: the next request loads and reports received.
		assertEquals(List.of("failed win", "received"), events);
	}

	@Test
	public void anUnknownLeaderboardFailsAndAnUnmappedIdPassesUnchanged() {
		backend.loadScores("unknown", SocialGamingScore.Context.Public, SocialGamingScore.Timescope.AllTime, true);
		backend.showLeaderboard("raw-store-id");

		// Only loadScores reports an unknown id; showLeaderboard passes an unmapped id through as
		// the store id and emits no listener event.
		assertEquals(List.of("no scores unknown"), events);
		assertEquals("raw-store-id", nextStarted().intent.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));
	}

	@Test
	public void removingTheLastListenerTearsTheManagerDownAndTheNextGetsNewRequestCodes() {
		backend.showAchievements();
		int before = nextStarted().requestCode;
		backend.dispose();
		backend.init();
		backend.showAchievements();

		// dispose then init removes and re-adds the backend; with no listener left in between, the
		// sign-in manager is torn down and the new one issues different request codes.
		assertNotEquals(before, nextStarted().requestCode);
	}
}
