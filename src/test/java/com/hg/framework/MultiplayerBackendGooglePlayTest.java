/*
 * Tests the Google Play turn-based multiplayer backend against a running FrameworkActivity. Alice
 * is the device's player, while Bob, and at times Carol, act through their own clients. setUp logs
 * Alice in and installs a proxy listener that records every MultiplayerManager call as text, so
 * the tests compare event sequences. The helpers answer the opponent picker and the inbox through
 * the activity's shadow, open a match as another player, and let Bob create matches or take turns.
 * Results are checked both in the events and on the service.
 */
package com.hg.framework;

import static com.hg.framework.TestSupport.properties;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchConfig;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;
import com.google.games.GameHelper;
import com.hg.framework.manager.MultiplayerManager;
import com.hg.framework.manager.MultiplayerParticipantResult;
import com.hg.framework.manager.MultiplayerTypes.MultiplayerMatchResult;
import com.hg.framework.manager.MultiplayerTypes.MultiplayerParticipantState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultiplayerBackendGooglePlayTest {

	/**
	 * Numbers each test's players, so ids such as alice-1 and alice-2 differ from test to test.
	 * Matches that earlier tests left therefore never involve this test's players.
	 */
	private static int runs;

	private final List<String> events = new ArrayList<String>();
	/**
	 * The activity that the backend starts the picker and the inbox from; tests answer both
	 * through its shadow.
	 */
	private Activity activity;
	private Player alice;
	private Player bob;
	private GoogleApiClient bobClient;
	private MultiplayerBackendGooglePlay backend;

	@Before
	public void setUp() {
		runs++;
		alice = new Player("alice-" + runs, "Alice");
		bob = new Player("bob-" + runs, "Bob");
		bobClient = new GoogleApiClient(bob);
		// The answer is unused; Bob's client asks once, as Carol's does before she is invited.
		Games.Players.getCurrentPlayer(bobClient);
		GameHelper.setDevicePlayer(alice);
		// Turned on in every setUp, since one test turns it off and leaves it off.
		TurnBasedMultiplayer.setNetworkAvailable(true);
		activity = Robolectric.buildActivity(FrameworkActivity.class).setup().get();
		// Every manager call is kept as "name arg arg ...", match data as text.
		MultiplayerManager.setListener((MultiplayerManager.Listener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {MultiplayerManager.Listener.class}, (proxy, method, args) -> {
					StringBuilder event = new StringBuilder(method.getName());
					// Starts at 1 to skip the backend identifier, so an event with only that
					// argument is just the method name, like onLogoutSuccess.
					for (int i = 1; i < args.length; i++) {
						Object arg = args[i];
						// Match data prints as text, string arrays as [p_1, p_2], and null as
						// null; an empty string leaves two spaces in a row.
						event.append(' ').append(arg instanceof byte[] ? new String((byte[]) arg) : arg instanceof String[] ? Arrays.toString((String[]) arg) : arg);
					}
					events.add(event.toString());
					return null;
				}));
		// Every test begins with Alice logged in and the login events recorded.
		backend = new MultiplayerBackendGooglePlay("mp", properties("googleplay.request.game.api", "true"));
		backend.init();
		backend.login();
	}

	@After
	public void tearDown() {
		backend.dispose();
	}

	private ShadowActivity.IntentForResult nextStarted() {
		return Shadows.shadowOf(activity).getNextStartedActivityForResult();
	}

	/** Alice picks the players in the opponent picker; answers the new match's id. */
	private String startMatchWith(Player... invited) {
		// The last argument is the variant; 0 gives a match whose variant reads -1, as the variant
		// tests show.
		backend.startTurnBasedGame(false, 1, 1, 0, 0);
		ArrayList<String> ids = new ArrayList<String>();
		for (Player player : invited) {
			ids.add(player.getPlayerId());
		}
		// The chosen ids go under the players extra with RESULT_OK, which the backend turns into a
		// new match.
		Shadows.shadowOf(activity).receiveResult(nextStarted().intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("players", ids));
		String last = events.get(events.size() - 1);
		events.clear();
		// The last event is the start success, and its final word is the match id.
		return last.substring(last.lastIndexOf(' ') + 1);
	}

	/** The match as the player's inbox hands it back, an invitation accepted. */
	private TurnBasedMatch inbox(Player player, String matchId) {
		return TurnBasedMultiplayer.chooseInInbox(new GoogleApiClient(player), matchId);
	}

	/** Bob creates a match with Alice and takes the first turn; answers its id. */
	private String bobInvitesAlice() {
		String[] matchId = new String[1];
		// The callback fills matchId before createMatch returns, so bobTakesTurn can use the id
		// right away.
		Games.TurnBasedMultiplayer.createMatch(bobClient, TurnBasedMatchConfig.builder().addInvitedPlayers(new ArrayList<String>(List.of(alice.getPlayerId()))).build())
				.setResultCallback(result -> matchId[0] = result.getMatch().getMatchId());
		// Bob created the match, so he is p_1 and Alice is p_2.
		bobTakesTurn(matchId[0], "b1", "p_2");
		return matchId[0];
	}

	private void bobTakesTurn(String matchId, String data, String next) {
		Games.TurnBasedMultiplayer.takeTurn(bobClient, matchId, data.getBytes(), next).setResultCallback(result -> {});
	}

	@Test
	public void loginCreatesTheLocalPlayerAndEachLogoutIsHeardOnce() {
		// The local player is created with an empty match id and an empty participant id, hence
		// the double spaces, and with an empty picture URI.
		List<String> login = List.of("createMultiplayerParticipant  " + alice.getPlayerId() + "  Alice ", "onLoginSuccess " + alice.getPlayerId());
		assertEquals(login, events);
		events.clear();
		backend.logout();
		assertEquals(List.of("onLogoutSuccess"), events);
		backend.login();
		GameHelper.signOut(); // the user signs out in the Play Games screens

		// Logging in again repeats the same two events, after the first logout's event at index 0.
		assertEquals(login, events.subList(1, 3));
		// A sign-out from outside the backend is heard exactly once.
		assertEquals(List.of("onLogoutSuccess"), events.subList(3, events.size()));
	}

	@Test
	public void aSecondBackendInitialisedWhileLoggedInLogsIn() {
		// Built without properties while the first backend keeps Alice logged in.
		MultiplayerBackendGooglePlay second = new MultiplayerBackendGooglePlay("second", properties());
		events.clear();
		second.init();
		second.login();
		second.dispose();

		assertFalse(events.contains("onLoginFailure"));
		assertTrue(events.contains("onLoginSuccess " + alice.getPlayerId()));
	}

	@Test
	public void loginBeforeInitFails() {
		// Never initialised, so login fails; only the last event is checked, since setUp's login
		// events come first.
		new MultiplayerBackendGooglePlay("other", properties()).login();

		assertEquals("onLoginFailure", events.get(events.size() - 1));
	}

	@Test
	public void thePickerCreatesTheMatchOrFails() {
		events.clear();
		backend.startTurnBasedGame(false, 1, 1, 0, 0);
		ShadowActivity.IntentForResult picker = nextStarted();
		assertEquals(TurnBasedMultiplayer.SELECT_OPPONENTS, picker.intent.getAction());
		Shadows.shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("players", new ArrayList<String>(List.of(bob.getPlayerId()))));
		// Index 3 is the start success, after two participant entries and the match entry.
		String matchId = events.get(3).substring(events.get(3).lastIndexOf(' ') + 1);

		// Alice is p_1 and Bob is p_2. The new match opens on Alice's turn with null data, and
		// ends with false.
		assertEquals(List.of("createMultiplayerParticipant " + matchId + " " + alice.getPlayerId() + " p_1 Alice ",
				"createMultiplayerParticipant " + matchId + " " + bob.getPlayerId() + " p_2 Bob ",
				"createTurnbasedMatch " + matchId + " [p_1, p_2] 0 MATCH_STATUS_MY_TURN null false",
				"onStartTurnbasedGameSuccess " + matchId), events);
		events.clear();
		backend.startTurnBasedGame(false, 1, 1, 0, 5);
		// A cancelled picker fails with true; an OK result without players fails with false.
		Shadows.shadowOf(activity).receiveResult(nextStarted().intent, Activity.RESULT_CANCELED, null);
		backend.startTurnBasedGame(false, 1, 1, 0, 6);
		Shadows.shadowOf(activity).receiveResult(nextStarted().intent, Activity.RESULT_OK, null);
		assertEquals(List.of("onStartTurnbasedGameFailure true", "onStartTurnbasedGameFailure false"), events);
		assertEquals(-1, inbox(alice, startMatchWith(bob)).getVariant()); // the failed requests' variants are dropped
	}

	@Test
	public void theInboxResumesTheChosenMatchOrItsRematch() {
		String matchId = startMatchWith(bob);
		backend.sendTurnData(matchId, null, "a1".getBytes());
		bobTakesTurn(matchId, "b1", "p_1");
		events.clear();
		backend.checkGames();
		ShadowActivity.IntentForResult inboxScreen = nextStarted();
		assertEquals(TurnBasedMultiplayer.SHOW_INBOX, inboxScreen.intent.getAction());
		// The inbox answers with the match under turn_based_match, opened as Alice's inbox would
		// hand it back.
		Shadows.shadowOf(activity).receiveResult(inboxScreen.intent, Activity.RESULT_OK, new Intent().putExtra("turn_based_match", inbox(alice, matchId)));
		// Bob passed the turn back with b1, so the match is Alice's again.
		assertEquals("createTurnbasedMatch " + matchId + " [p_1, p_2] 0 MATCH_STATUS_MY_TURN b1 false", events.get(2));
		assertEquals("onResumeMatchSuccess " + matchId, events.get(3));

		// Alice finishes with end and no results before Bob asks for a rematch.
		backend.finishTurnBasedGame(matchId, "end".getBytes(), null);
		String[] rematchId = new String[1];
		Games.TurnBasedMultiplayer.rematch(bobClient, matchId).setResultCallback(result -> rematchId[0] = result.getMatch().getMatchId());
		events.clear();
		backend.checkGames();
		// Choosing the rematch that Bob started reports a rematch success, not a resume.
		Shadows.shadowOf(activity).receiveResult(nextStarted().intent, Activity.RESULT_OK, new Intent().putExtra("turn_based_match", inbox(alice, rematchId[0])));
		backend.checkGames();
		// Closing the inbox with RESULT_CANCELED reports onResumeMatchFailure true.
		Shadows.shadowOf(activity).receiveResult(nextStarted().intent, Activity.RESULT_CANCELED, null);
		// The rematch entry carries end, the finished match's data, and true where ordinary
		// matches show false; the first two events, its participants, are skipped.
		assertEquals(List.of("createTurnbasedMatch " + rematchId[0] + " [p_1, p_2] 0 MATCH_STATUS_THEIR_TURN end true",
				"onRequestRematchSuccess " + rematchId[0], "onResumeMatchFailure true"), events.subList(2, 5));
	}

	@Test
	public void aTurnGoesToTheNextOrTheGivenParticipantAndAnUnknownMatchFails() {
		String matchId = startMatchWith(bob);
		// A null next participant hands the turn to the one after Alice, p_2.
		backend.sendTurnData(matchId, null, "a1".getBytes());
		// After the participant entries, the match reads THEIR_TURN with data a1.
		assertEquals(List.of("createTurnbasedMatch " + matchId + " [p_1, p_2] 1 MATCH_STATUS_THEIR_TURN a1 false", "onSendTurndataSuccess " + matchId),
				events.subList(2, 4));
		assertEquals(TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN, inbox(bob, matchId).getTurnStatus());

		String other = startMatchWith(bob);
		// The next participant may also carry the match id as a prefix; Bob still gets the turn,
		// as checked below.
		backend.sendTurnData(other, other + "p_2", "a1".getBytes());
		events.clear();
		backend.sendTurnData("m_unknown", null, "a1".getBytes());
		backend.finishTurnBasedGame("m_unknown", null, null);
		assertEquals(TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN, inbox(bob, other).getTurnStatus());
		// An unknown match fails both the send and the finish.
		assertEquals(List.of("onSendTurndataFailure m_unknown", "onFinishMatchFailure m_unknown"), events);
	}

	@Test
	public void aMatchFinishedAfterTurnsSendsTheResultsWithoutTheMatchIdPrefixAndCanBeRematched() {
		String matchId = startMatchWith(bob);
		backend.sendTurnData(matchId, null, "a1".getBytes());
		bobTakesTurn(matchId, "b1", "p_1");
		backend.sendTurnData(matchId, null, "a2".getBytes());
		bobTakesTurn(matchId, "b2", "p_1");
		events.clear();
		// p_1 is given plainly and p_2 with the match id prefix; both reach the service, as the
		// reads below show.
		backend.finishTurnBasedGame(matchId, "end".getBytes(), new ArrayList<MultiplayerParticipantResult>(List.of(
				new MultiplayerParticipantResult("p_1", MultiplayerMatchResult.MATCH_RESULT_WIN, 1),
				new MultiplayerParticipantResult(matchId + "p_2", MultiplayerMatchResult.MATCH_RESULT_LOSS, 2))));
		// Alice's own finish yields COMPLETE with the final data end, followed by the finish
		// success.
		assertEquals(List.of("createTurnbasedMatch " + matchId + " [p_1, p_2] 0 MATCH_STATUS_COMPLETE end false", "onFinishMatchSuccess " + matchId),
				events.subList(2, 4));
		TurnBasedMatch onService = inbox(bob, matchId);
		assertEquals(TurnBasedMatch.MATCH_STATUS_COMPLETE, onService.getStatus());
		assertEquals(0, onService.getParticipant("p_1").getResult().getResult()); // a win
		assertEquals(1, onService.getParticipant("p_2").getResult().getResult()); // a loss
		// Rank 2 arrives as Bob's placing.
		assertEquals(2, onService.getParticipant("p_2").getResult().getPlacing());

		assertTrue(backend.canRematch(matchId));
		events.clear();
		backend.requestRematch(matchId);
		String last = events.get(events.size() - 1);
		assertTrue(last, last.startsWith("onRequestRematchSuccess m_"));
		// The rematch starts with end, the finished match's data, as its previous match data.
		assertEquals("end", new String(inbox(alice, last.substring(last.lastIndexOf(' ') + 1)).getPreviousMatchData()));
	}

	@Test
	public void finishingOutOfTurnFailsAndAMatchTheRivalFinishedIsConfirmedBySendingTheTurn() {
		String matchId = startMatchWith(bob);
		backend.sendTurnData(matchId, null, "a1".getBytes());
		// Alice has passed the turn to Bob, so finishing now fails.
		backend.finishTurnBasedGame(matchId, null, null);
		assertEquals("onFinishMatchFailure " + matchId, events.get(events.size() - 1));
		// Bob accepts through his inbox before he finishes.
		inbox(bob, matchId);
		Games.TurnBasedMultiplayer.finishMatch(bobClient, matchId, "b1".getBytes(), null).setResultCallback(result -> {});
		// Bob's finish reaches Alice as a match on her turn with his data b1, just before the last
		// event.
		assertEquals("createTurnbasedMatch " + matchId + " [p_1, p_2] 0 MATCH_STATUS_MY_TURN b1 false", events.get(events.size() - 2));
		events.clear();
		// A turn sent on a match the rival finished is confirmed as a finish. The success event is
		// a finish success, and Alice's status becomes FINISHED.
		backend.sendTurnData(matchId, null, "a2".getBytes());

		assertEquals("onFinishMatchSuccess " + matchId, events.get(events.size() - 1));
		assertEquals(Participant.STATUS_FINISHED, inbox(alice, matchId).getParticipant("p_1").getStatus());
	}

	@Test
	public void finishingWithOneActiveParticipantCancelsAndLeavingDuringTheTurnHandsItOn() {
		String lonely = startMatchWith(bob);
		// Bob has not joined, so Alice is the only active participant. The finish succeeds for the
		// game but cancels the match on the service.
		backend.finishTurnBasedGame(lonely, null, null);
		assertEquals(List.of("onFinishMatchSuccess " + lonely), events);
		assertEquals(TurnBasedMatch.MATCH_STATUS_CANCELED, inbox(alice, lonely).getStatus());

		Player carol = new Player("carol-" + runs, "Carol");
		// With three players, Alice leaves during her own turn.
		String matchId = startMatchWith(bob, carol);
		backend.leaveTurnBasedGame(matchId);
		assertEquals(List.of("onLeaveMatchSuccess " + matchId), events);
		assertEquals("p_2", inbox(bob, matchId).getPendingParticipantId());
		assertEquals(Participant.STATUS_LEFT, inbox(bob, matchId).getParticipant("p_1").getStatus());
	}

	@Test
	public void theOtherPlayersChangesArriveAsEvents() {
		String matchId = startMatchWith(bob);
		backend.sendTurnData(matchId, null, "a1".getBytes());
		events.clear();
		// Bob's turn, his cancel, his invitation and its cancel each reach Alice's listener as
		// events.
		bobTakesTurn(matchId, "b1", "p_1");
		Games.TurnBasedMultiplayer.cancelMatch(bobClient, matchId).setResultCallback(result -> {});
		String invitation = bobInvitesAlice();
		Games.TurnBasedMultiplayer.cancelMatch(bobClient, invitation).setResultCallback(result -> {});

		// Bob's turn arrives as two participant entries and the match entry, then onMatchReceived.
		assertEquals("onMatchReceived " + matchId, events.get(3));
		// The canceled match is removed by its id. The invitation creates Bob as a participant
		// with an empty match id, is named by Bob's player id, and is removed by the match id.
		assertEquals(List.of("onMatchRemoved " + matchId, "createMultiplayerParticipant  " + bob.getPlayerId() + " p_1 Bob ",
				"onInvitationReceived " + bob.getPlayerId(), "onInvitationRemoved " + invitation), events.subList(4, 8));
	}

	@Test
	public void resumableMatchesCountInvitationsAndMyTurnsAndThePendingMatchIsBuilt() {
		String mine = startMatchWith(bob);
		bobInvitesAlice();
		events.clear();
		backend.requestResumableMatches();
		// Two: the match on Alice's turn and Bob's invitation.
		assertEquals("onRequestResumableMatchesSuccess 2", events.get(events.size() - 1));
		// With no match opened through GameHelper, nothing is pending.
		assertNull(backend.getPendingMatch());
		backend.sendTurnData(mine, null, "a1".getBytes()); // the loaded match stays readable
		assertEquals("onSendTurndataSuccess " + mine, events.get(events.size() - 1));

		// A match opened through GameHelper is reported as pending by its id.
		GameHelper.setOpenedMatch(inbox(alice, mine));
		assertEquals(mine, backend.getPendingMatch());
		// Cleared again, since GameHelper keeps the opened match for later calls.
		GameHelper.setOpenedMatch(null);
		backend.cancelTurnBasedGame(mine);
		backend.cancelTurnBasedGame("m_unknown");
		assertEquals(List.of("onCancelMatchSuccess " + mine, "onCancelMatchFailure m_unknown"), events.subList(events.size() - 2, events.size()));
	}

	@Test
	public void theNextParticipantWrapsToTheFirstAndIsNobodyWhileAutoMatchSlotsAreOpen() {
		String bobs = bobInvitesAlice();
		backend.checkGames();
		Shadows.shadowOf(activity).receiveResult(nextStarted().intent, Activity.RESULT_OK, new Intent().putExtra("turn_based_match", inbox(alice, bobs)));
		// An empty next id picks the participant after Alice. She is the last, p_2, so the turn
		// wraps to Bob, p_1.
		backend.sendTurnData(bobs, "", "a1".getBytes());
		assertEquals("p_1", inbox(bob, bobs).getPendingParticipantId());

		backend.startTurnBasedGame(true, 1, 1, 0, 0);
		Shadows.shadowOf(activity).receiveResult(nextStarted().intent, Activity.RESULT_OK,
				new Intent().putExtra(RoomConfig.MIN_AUTOMATCH_PLAYERS, 1).putExtra(RoomConfig.MAX_AUTOMATCH_PLAYERS, 1));
		// replaceAll keeps only the last word, the match id.
		String automatch = events.get(events.size() - 1).replaceAll(".* ", "");
		events.clear();
		backend.sendTurnData(automatch, null, "a1".getBytes());
		// Alice is the only participant, so the turn goes to the open slot: the match reads
		// THEIR_TURN and nobody is pending.
		assertEquals(List.of("createTurnbasedMatch " + automatch + " [p_1] 0 MATCH_STATUS_THEIR_TURN a1 false", "onSendTurndataSuccess " + automatch),
				events.subList(1, 3));
		assertNull(inbox(alice, automatch).getPendingParticipantId());
	}

	@Test
	public void aDeferredTurnCountsAsSentAndAMatchNoLongerActiveIsFinishedInstead() {
		String matchId = startMatchWith(bob);
		// Stays off for the rest of this test; setUp turns it on again for the next.
		TurnBasedMultiplayer.setNetworkAvailable(false);
		backend.sendTurnData(matchId, null, "a1".getBytes());
		// The turn counts as sent even though the network is off.
		assertEquals("onSendTurndataSuccess " + matchId, events.get(events.size() - 1));

		String lonely = startMatchWith(bob);
		// The match is opened, then canceled by Alice through the service. It is then opened again
		// in its canceled state and read through getPendingMatch before the send.
		GameHelper.setOpenedMatch(inbox(alice, lonely));
		Games.TurnBasedMultiplayer.cancelMatch(new GoogleApiClient(alice), lonely).setResultCallback(result -> {});
		GameHelper.setOpenedMatch(inbox(alice, lonely));
		backend.getPendingMatch();
		GameHelper.setOpenedMatch(null);
		events.clear();
		backend.sendTurnData(lonely, null, "a2".getBytes());
		// A send on a match that is no longer active is tried as a finish, and that finish fails.
		assertEquals(List.of("onFinishMatchFailure " + lonely), events);
	}

	@Test
	public void pickerResultsTakeTheVariantsInTheOrderTheyWereQueued() {
		backend.startTurnBasedGame(false, 1, 1, 0, 3);
		ShadowActivity.IntentForResult first = nextStarted();
		backend.startTurnBasedGame(false, 1, 1, 0, 0);
		ShadowActivity.IntentForResult second = nextStarted();
		Intent players = new Intent().putStringArrayListExtra("players", new ArrayList<String>(List.of(bob.getPlayerId())));
		// The later picker is answered first, yet its match takes variant 3, which was queued
		// first: variants follow queue order, not which request answered.
		Shadows.shadowOf(activity).receiveResult(second.intent, Activity.RESULT_OK, players);
		String firstMatch = events.get(events.size() - 1).replaceAll(".* ", "");
		Shadows.shadowOf(activity).receiveResult(first.intent, Activity.RESULT_OK, players);
		String secondMatch = events.get(events.size() - 1).replaceAll(".* ", "");

		assertEquals(3, inbox(alice, firstMatch).getVariant());
		assertEquals(-1, inbox(alice, secondMatch).getVariant());
	}

	@Test
	public void participantStatesMapOneToOne() {
		String matchId = startMatchWith(bob);
		assertEquals(MultiplayerParticipantState.PARTICIPANT_STATUS_JOINED, backend.getParticipantStatus(matchId, "p_1"));
		// Bob, named with the match id prefix, reads NOT_INVITED_YET right after the picker.
		assertEquals(MultiplayerParticipantState.PARTICIPANT_STATUS_NOT_INVITED_YET, backend.getParticipantStatus(matchId, matchId + "p_2"));
		assertEquals(MultiplayerParticipantState.PARTICIPANT_STATUS_UNKNOWN, backend.getParticipantStatus(matchId, "p_9"));
		assertEquals(MultiplayerParticipantState.PARTICIPANT_STATUS_UNKNOWN, backend.getParticipantStatus("m_unknown", "p_1"));
	}

	@Test
	public void aParticipantsPictureReachesTheGameAndArrivesAsPngBytesOrNull() throws Exception {
		// A real 4 by 4 PNG on disk, so Carol's picture URI can be read back.
		File file = File.createTempFile("avatar", ".png");
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		String url = Uri.fromFile(file).toString();
		Player carol = new Player("carol-" + runs, "Carol", Uri.parse(url));
		// Carol's client asks once before she is invited, as Bob's does in setUp.
		Games.Players.getCurrentPlayer(new GoogleApiClient(carol));
		String matchId = startMatchWith(carol);
		backend.sendTurnData(matchId, null, "a1".getBytes());
		// Carol's entry ends with her picture URI, recorded once the turn is sent.
		assertTrue(events.contains("createMultiplayerParticipant " + matchId + " " + carol.getPlayerId() + " p_2 Carol " + url));

		List<byte[]> avatars = new ArrayList<byte[]>();
		// Replaces the recording proxy; only createAvatar is overridden, so other events are
		// dropped.
		MultiplayerManager.setListener(new MultiplayerManager.Listener() {
			public void createAvatar(String backendIdentifier, String playerId, byte[] imageData) { avatars.add(imageData); }
		});
		backend.requestAvatar(carol.getPlayerId(), url, false);
		backend.requestAvatar(carol.getPlayerId(), "file:///no/such/image.png", false);

		// The bytes start with the PNG signature.
		assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(avatars.get(0), 4));
		// An unreadable picture reaches the game as null.
		assertNull(avatars.get(1));
	}
}
