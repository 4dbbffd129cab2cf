/*
 * Runs one Robolectric test that plays a game's side against each backend in turn, with the
 * Android log printed on standard output. One FrameworkActivity is built first and shared by every
 * step. For each backend the test sets the manager's listener, whose methods print lines starting
 * "GAME:", then builds the backend from properties, calls init(), drives its requests and ends
 * with dispose(). Between requests it sets library state (a zone's reward, a store product,
 * achievements, a rival player) and answers activities started for a result, so the callbacks show
 * up in order.
 */
package com.hg.framework.example;

import static com.hg.framework.TestSupport.idle;
import static com.hg.framework.TestSupport.idleFor;
import static com.hg.framework.TestSupport.properties;

import android.content.Intent;

import com.adcolony.sdk.AdColony;
import com.android.billingclient.api.BillingClient;
import com.fyber.Fyber;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;
import com.google.games.GameHelper;
import com.hg.framework.AnalyticsBackendGoogle;
import com.hg.framework.BillingBackendGooglePlay;
import com.hg.framework.FrameworkActivity;
import com.hg.framework.InterstitialBackendAdColony;
import com.hg.framework.MultiplayerBackendGooglePlay;
import com.hg.framework.SocialGamingBackendGooglePlay;
import com.hg.framework.VirtualCurrencyBackendSponsorpay;
import com.hg.framework.VirtualCurrencyBackendSupersonic;
import com.hg.framework.manager.BillingManager;
import com.hg.framework.manager.InterstitialManager;
import com.hg.framework.manager.MultiplayerManager;
import com.hg.framework.manager.MultiplayerParticipantResult;
import com.hg.framework.manager.MultiplayerTypes;
import com.hg.framework.manager.SocialGamingAchievement;
import com.hg.framework.manager.SocialGamingManager;
import com.hg.framework.manager.SocialGamingScore;
import com.hg.framework.manager.billing.BillingError;
import com.hg.framework.manager.VirtualCurrencyManager;
import com.ironsource.mediationsdk.k;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import signin.SignInHelper;


/**
 * The example: plays the game's part against the backends, with the Android log on standard
 * output. Run it with: mvn -B test -Dtest=ExampleGame
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

	@Test
	public void play() {
		// Robolectric's ShadowLog writes android.util.Log calls to this stream, so the backends'
		// log lines appear on standard output interleaved with the GAME: lines.
		ShadowLog.stream = System.out;
		// setup() takes the activity through create, start and resume before any backend is built;
		// the same controller is later used to cycle the lifecycle and to answer activities
		// started for a result.
		ActivityController<FrameworkActivity> controller = Robolectric.buildActivity(FrameworkActivity.class).setup();

		AnalyticsBackendGoogle analytics = new AnalyticsBackendGoogle("analytics", properties("google.application.identifier", "UA-00000-1", "google.debug.logs", "true"));
		analytics.init();
		analytics.enterView("main menu");
		analytics.logEvent("level", "world", "3", 120);
		// Takes the activity away and back (pause, stop, restart, resume) while analytics is
		// initialised, before dispose().
		controller.pause().stop().restart().resume();
		analytics.dispose();

		// Each manager's listener is set through a static call before its backend's init(), so
		// callbacks from init() onward have somewhere to go.
		InterstitialManager.setListener(new InterstitialManager.Listener() {
			public void onInterstitialAvailable(String instanceName, int rewardValue) { System.out.println("GAME: interstitial available, reward " + rewardValue); }
			public void onPresentInterstitial(String instanceName) { System.out.println("GAME: interstitial shown"); }
			public void onRewardedInterstitialFinished(String instanceName, int amount) { System.out.println("GAME: rewarded with " + amount); }
			public void onInterstitialDismissed(String instanceName) { System.out.println("GAME: interstitial dismissed"); }
		});
		InterstitialBackendAdColony interstitial = new InterstitialBackendAdColony("interstitial", properties("adcolony.application.identifier", "app",
				"adcolony.zone.identifier", "zone-1", "adcolony.use.rewarded.interstitial", "true", "adcolony.debug.logs", "true"));
		interstitial.init();
		// getZone gives null for a zone configure() was not given, so this line needs init() to
		// have configured zone-1 first. With 50 set, show() hands a reward of 50 to the reward
		// listener because the zone's amount is above 0; left at 0, no reward would be paid.
		AdColony.getZone("zone-1").setRewardAmount(50);
		interstitial.doRequestInterstitial();
		// requestInterstitial posts its fill to the main looper instead of answering at once, so
		// the looper has to run here; before that, onRequestFilled has not been called yet.
		idle();
		// The filled ad's show() calls onOpened, the reward listener and onClosed in one go, so by
		// the next line the ad has been opened, rewarded and closed.
		interstitial.doShowInterstitial();
		interstitial.dispose();

		VirtualCurrencyManager.setListener(new VirtualCurrencyManager.Listener() {
			public void onCurrencyUpdate(String instanceName, int amount) { System.out.println("GAME: " + instanceName + " currency update " + amount); }
			public void onOfferwallClosed(String instanceName) { System.out.println("GAME: " + instanceName + " offerwall closed"); }
		});
		VirtualCurrencyBackendSponsorpay sponsorpay = new VirtualCurrencyBackendSponsorpay("sponsorpay", properties("sponsorpay.application.identifier", "app",
				"sponsorpay.security.token", "token", "sponsorpay.debug.logs", "true"));
		sponsorpay.init();
		sponsorpay.requestOffers();
		Fyber.earnCoins(2.3);
		// Takes the activity that requestOffers() started for a result and answers it with result
		// code 0 (Activity.RESULT_CANCELED) and no data. getNextStartedActivityForResult gives
		// null when nothing was started, so without that activity this line throws a
		// NullPointerException.
		Shadows.shadowOf(controller.get()).receiveResult(Shadows.shadowOf(controller.get()).getNextStartedActivityForResult().intent, 0, null);
		idleFor(1);
		sponsorpay.dispose();

		VirtualCurrencyBackendSupersonic supersonic = new VirtualCurrencyBackendSupersonic("supersonic", properties("supersonic.application.identifier", "app",
				"supersonic.application.name", "Example", "supersonic.debug.logs", "true"));
		supersonic.init();
		supersonic.requestOffers();
		k.earnCredits(40);
		k.closeOfferwall();
		idleFor(5);
		supersonic.dispose();

		BillingManager.setListener(new BillingManager.Listener() {
			public void createNativeItemInformation(String backendIdentifier, String itemIdentifier, String name, String price) { System.out.println("GAME: item " + itemIdentifier + ": " + name + " for " + price); }
			public void onReceivedItemInformation(String backendIdentifier) { System.out.println("GAME: item information received"); }
			public void onRequestPurchaseFailure(String backendIdentifier, String itemIdentifier, BillingError error) { System.out.println("GAME: purchase of " + itemIdentifier + " failed: " + error); }
			public void onRestoreTransactionsFinished(String backendIdentifier) { System.out.println("GAME: restore finished"); }
		});
		// Adds the product to the store's catalogue before billing starts, so the item-information
		// query can find com.example.coins; 990000 micros is 0.99 EUR, matching the "0,99 €" text.
		// No purchase outcome is set, so the flow for "coins" ends with USER_CANCELED and no
		// purchase.
		BillingClient.addProduct("com.example.coins", "100 Coins", "0,99 €", 990000, "EUR");
		// The consumable item 0 keys tie game identifier "coins" to store identifier
		// "com.example.coins"; requestPurchase below is given the game identifier.
		BillingBackendGooglePlay billing = new BillingBackendGooglePlay("billing", properties("googleplay.developer.key", "developer-key", "googleplay.debug.logs", "true",
				"billingmanager.consumable.item.0", "coins", "billingmanager.consumable.item.0.storeId", "com.example.coins"));
		billing.init();
		billing.requestItemInformation();
		billing.requestPurchase("coins");
		// launchBillingFlow returns OK at once and posts the flow's outcome to the main looper;
		// running the looper here delivers it to the purchases listener before the restore starts.
		idle();
		// The cancelled flow added nothing to the owned purchases, so a query of owned purchases
		// made by the restore finds none.
		billing.requestRestoreTransactions();
		billing.dispose();

		SocialGamingManager.setListener(new SocialGamingManager.Listener() {
			public void onAchievementsReceived(String moduleIdentifier, ArrayList<SocialGamingAchievement> achievements) {
				for (SocialGamingAchievement achievement : achievements) {
					System.out.println("GAME: achievement " + achievement.identifier + " progress " + achievement.progress + "/" + achievement.steps + (achievement.unlocked ? " unlocked" : ""));
				}
			}
			public void onAchievementUnlocked(String moduleIdentifier, String achievementIdentifier) { System.out.println("GAME: achievement unlocked: " + achievementIdentifier); }
			public void onScoresReceived(String moduleIdentifier, String leaderboardIdentifier, ArrayList<SocialGamingScore> scores) {
				for (SocialGamingScore score : scores) {
					System.out.println("GAME: " + leaderboardIdentifier + ": " + score.playerName + " " + score.score);
				}
			}
		});
		// Achievements and the leaderboard are defined on the games service before the backend
		// starts; their ids match the storeId values in the properties below.
		Games.defineAchievement("CgkI-first-win", "First win", Achievement.TYPE_STANDARD, 1);
		Games.defineAchievement("CgkI-collector", "Collector", Achievement.TYPE_INCREMENTAL, 100);
		Games.defineLeaderboard("CgkI-highscore");
		// A score of 1200 is submitted under a second account, "rival", so the leaderboard already
		// holds an entry other than the player's 900 when the public all-time scores are loaded.
		Games.getLeaderboardsClient(controller.get(), new GoogleSignInAccount("rival", "Rival")).submitScore("CgkI-highscore", 1200);
		// The device account is set before social.init(), so it is in place as "player" when the
		// backend starts.
		SignInHelper.setDeviceAccount(new GoogleSignInAccount("player", "Player"));
		SocialGamingBackendGooglePlay social = new SocialGamingBackendGooglePlay("social", properties("googleplay.debug.logs", "true",
				"googleplay.achievement.0.gameId", "first_win", "googleplay.achievement.0.storeId", "CgkI-first-win", "googleplay.achievement.0.type", "default",
				"googleplay.achievement.1.gameId", "collector", "googleplay.achievement.1.storeId", "CgkI-collector",
				"googleplay.achievement.1.type", "incremental", "googleplay.achievement.1.steps", "10",
				"googleplay.leaderboard.0.gameId", "highscore", "googleplay.leaderboard.0.storeId", "CgkI-highscore"));
		social.init();
		social.submitProgress("collector", 4);
		social.unlockAchievement("first_win");
		social.requestAchievements();
		social.submitScore("highscore", 900);
		social.loadScores("highscore", SocialGamingScore.Context.Public, SocialGamingScore.Timescope.AllTime, true);
		social.dispose();

		// A one-element array, because the anonymous listener can only capture effectively final
		// locals; onStartTurnbasedGameSuccess stores the match id in it for the steps after the
		// picker.
		String[] startedMatch = new String[1];
		MultiplayerManager.setListener(new MultiplayerManager.Listener() {
			public void onLoginSuccess(String backendIdentifier, String playerId) { System.out.println("GAME: multiplayer login as " + playerId); }
			public void createTurnbasedMatch(String backendIdentifier, String matchId, String[] participantIds, int currentParticipantPosition, MultiplayerTypes.MultiplayerMatchStatus status, byte[] matchData, boolean fromPreviousData) {
				System.out.println("GAME: match " + matchId + " " + status + (matchData == null ? "" : " data " + new String(matchData)));
			}
			public void onStartTurnbasedGameSuccess(String backendIdentifier, String matchId) { System.out.println("GAME: match started: " + matchId); startedMatch[0] = matchId; }
			public void onSendTurndataSuccess(String backendIdentifier, String matchId) { System.out.println("GAME: turn sent in " + matchId); }
			public void onFinishMatchSuccess(String backendIdentifier, String matchId) { System.out.println("GAME: match finished: " + matchId); }
		});
		// The rival gets its own client and current player, separate from the device player set
		// below, so the same match can be played from both sides.
		GoogleApiClient rival = new GoogleApiClient(new Player("rival", "Rival"));
		Games.Players.getCurrentPlayer(rival);
		GameHelper.setDevicePlayer(new Player("player", "Player"));
		MultiplayerBackendGooglePlay multiplayer = new MultiplayerBackendGooglePlay("multiplayer", properties("googleplay.request.game.api", "true"));
		multiplayer.init();
		multiplayer.login();
		multiplayer.startTurnBasedGame(false, 1, 1, 0, 0);
		Intent picker = Shadows.shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		// Answers the player picker with result code -1 (Activity.RESULT_OK) and a "players" extra
		// naming "rival". The next line reads the match id without running the looper, so it is
		// only set if onStartTurnbasedGameSuccess ran during receiveResult; otherwise matchId is
		// null.
		Shadows.shadowOf(controller.get()).receiveResult(picker, -1, new Intent().putStringArrayListExtra("players", new ArrayList<String>(List.of("rival"))));
		String matchId = startedMatch[0];
		multiplayer.sendTurnData(matchId, null, "move 1".getBytes());
		TurnBasedMultiplayer.chooseInInbox(rival, matchId); // the rival accepts and moves
		// The rival plays "move 2" and passes the turn to participant "p_1"; its result callback
		// is left empty.
		Games.TurnBasedMultiplayer.takeTurn(rival, matchId, "move 2".getBytes(), "p_1").setResultCallback(result -> {});
		// Ends the match with p_1 as winner and p_2 as loser.
		multiplayer.finishTurnBasedGame(matchId, "final".getBytes(), new ArrayList<MultiplayerParticipantResult>(List.of(
				new MultiplayerParticipantResult("p_1", MultiplayerTypes.MultiplayerMatchResult.MATCH_RESULT_WIN, 1),
				new MultiplayerParticipantResult("p_2", MultiplayerTypes.MultiplayerMatchResult.MATCH_RESULT_LOSS, 2))));
		// Looks the match up again from the rival's inbox after the player's finish, so the status
		// is checked on the service side and not through the backend's callbacks.
		boolean complete = TurnBasedMultiplayer.chooseInInbox(rival, matchId).getStatus() == TurnBasedMatch.MATCH_STATUS_COMPLETE;
		System.out.println("GAME: on the service the match is " + (complete ? "complete" : "not complete"));
		multiplayer.dispose();
	}
}
