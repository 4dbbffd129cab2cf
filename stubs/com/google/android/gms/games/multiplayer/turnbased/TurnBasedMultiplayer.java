// Stand-in for Google Play Games' old turn-based multiplayer API, with a small in-memory service
// behind it. Matches get ids (m_1, ...) and participant ids (p_1 for the creator, then the invited
// players); each call acts as the player of the client it is given, and the other participants'
// registered listeners hear what changed. A call on an unknown match, or out of turn, answers a
// non-zero status code. Once a player finishes a match, each other participant who joined sees it
// as his turn until he finishes it too.
package com.google.android.gms.games.multiplayer.turnbased;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationBuffer;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.ParticipantResult;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The library's TurnBasedMultiplayer is an interface reached through the client. Here it is a
 * class whose state is all static, so every instance and every client share one set of matches.
 * Update listeners are kept per player id, not per client, so a second client of the same player
 * replaces the first one's listener.
 */
public class TurnBasedMultiplayer {

    public static final int STATUS_OK = 0;
    public static final int STATUS_OPERATION_DEFERRED = 5;
    public static final int STATUS_MATCH_INVALID_STATE = 6502;
    public static final int STATUS_MATCH_NOT_FOUND = 6506;
    public static final String SHOW_INBOX = "com.google.android.gms.games.SHOW_INBOX";
    public static final String SELECT_OPPONENTS = "com.google.android.gms.games.SELECT_OPPONENTS";

    public interface CancelMatchResult {
        Status getStatus();

        String getMatchId();
    }

    public interface InitiateMatchResult {
        Status getStatus();

        TurnBasedMatch getMatch();
    }

    public interface LeaveMatchResult {
        Status getStatus();

        TurnBasedMatch getMatch();
    }

    public interface UpdateMatchResult {
        Status getStatus();

        TurnBasedMatch getMatch();
    }

    public interface LoadMatchesResult {
        Status getStatus();

        LoadMatchesResponse getMatches();
    }

    private static final class MatchResult implements CancelMatchResult, InitiateMatchResult, LeaveMatchResult, UpdateMatchResult, LoadMatchesResult {
        private final Status status;
        private final String matchId;
        private final TurnBasedMatch match;
        private final LoadMatchesResponse matches;

        MatchResult(int statusCode, String matchId, TurnBasedMatch match, LoadMatchesResponse matches) {
            this.status = new Status(statusCode);
            this.matchId = matchId;
            this.match = match;
            this.matches = matches;
        }

        public Status getStatus() {
            return status;
        }

        public String getMatchId() {
            return matchId;
        }

        public TurnBasedMatch getMatch() {
            return match;
        }

        public LoadMatchesResponse getMatches() {
            return matches;
        }
    }

    /** A match as the service keeps it. */
    private static final class MatchState {
        final String matchId;
        final List<String> participantIds = new ArrayList<String>();
        final List<String> playerIds = new ArrayList<String>();
        final List<Integer> statuses = new ArrayList<Integer>();
        final HashMap<String, ParticipantResult> results = new HashMap<String, ParticipantResult>();
        int autoMatchSlots;
        int variant = -1;
        int status = TurnBasedMatch.MATCH_STATUS_ACTIVE;
        String pendingParticipantId;
        byte[] data;
        byte[] previousData;
        boolean rematched;

        MatchState(String matchId) {
            this.matchId = matchId;
        }

        void add(String playerId, int participantStatus) {
            participantIds.add("p_" + (participantIds.size() + 1));
            playerIds.add(playerId);
            statuses.add(participantStatus);
        }

        int indexOf(String playerId) {
            return playerIds.indexOf(playerId);
        }

        String participantOf(String playerId) {
            int index = indexOf(playerId);
            return index < 0 ? null : participantIds.get(index);
        }

        void setStatusOf(String playerId, int participantStatus) {
            statuses.set(indexOf(playerId), participantStatus);
        }
    }

    private static final HashMap<String, MatchState> matches = new HashMap<String, MatchState>();
    private static final HashMap<String, OnTurnBasedMatchUpdateReceivedListener> matchListeners = new HashMap<String, OnTurnBasedMatchUpdateReceivedListener>();
    private static boolean networkAvailable = true;

    /** Without the network a turn is kept and sent later: takeTurn answers STATUS_OPERATION_DEFERRED. */
    public static void setNetworkAvailable(boolean available) {
        networkAvailable = available;
    }

    private static String playerOf(GoogleApiClient client) {
        return client.getPlayer().getPlayerId();
    }

    private static TurnBasedMatch snapshot(MatchState state, String viewerId) {
        List<Participant> participants = new ArrayList<Participant>();
        for (int i = 0; i < state.participantIds.size(); i++) {
            String participantId = state.participantIds.get(i);
            participants.add(new Participant(participantId, Games.findPlayer(state.playerIds.get(i)), state.statuses.get(i), state.results.get(participantId)));
        }
        int turnStatus;
        int viewerIndex = state.indexOf(viewerId);
        if (viewerIndex >= 0 && state.statuses.get(viewerIndex) == Participant.STATUS_INVITED) {
            turnStatus = TurnBasedMatch.MATCH_TURN_STATUS_INVITED;
        } else if (state.status == TurnBasedMatch.MATCH_STATUS_COMPLETE && viewerIndex >= 0 && state.statuses.get(viewerIndex) == Participant.STATUS_JOINED) {
            turnStatus = TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN;
        } else if (state.status != TurnBasedMatch.MATCH_STATUS_ACTIVE && state.status != TurnBasedMatch.MATCH_STATUS_AUTO_MATCHING) {
            turnStatus = TurnBasedMatch.MATCH_TURN_STATUS_COMPLETE;
        } else if (state.pendingParticipantId != null && state.pendingParticipantId.equals(state.participantOf(viewerId))) {
            turnStatus = TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN;
        } else {
            turnStatus = TurnBasedMatch.MATCH_TURN_STATUS_THEIR_TURN;
        }
        boolean canRematch = state.status == TurnBasedMatch.MATCH_STATUS_COMPLETE && !state.rematched;
        return new TurnBasedMatch(state.matchId, participants, state.status, turnStatus, state.pendingParticipantId,
                state.data, state.previousData, state.autoMatchSlots, state.variant, canRematch);
    }

    /**
     * The match as the inbox hands it back when the client's player chooses it (null if unknown):
     * choosing an invitation accepts it.
     */
    public static TurnBasedMatch chooseInInbox(GoogleApiClient client, String matchId) {
        MatchState state = matches.get(matchId);
        if (state == null) {
            return null;
        }
        String me = playerOf(client);
        if (state.indexOf(me) >= 0 && state.statuses.get(state.indexOf(me)) == Participant.STATUS_INVITED) {
            state.setStatusOf(me, Participant.STATUS_JOINED);
        }
        return snapshot(state, me);
    }

    /** Tells the match listener of every other participant who joined that the match changed. */
    private static void tellOthers(MatchState state, String actorId, boolean removed) {
        for (int i = 0; i < state.playerIds.size(); i++) {
            String playerId = state.playerIds.get(i);
            OnTurnBasedMatchUpdateReceivedListener listener = matchListeners.get(playerId);
            boolean joined = state.statuses.get(i) != Participant.STATUS_NOT_INVITED_YET && state.statuses.get(i) != Participant.STATUS_INVITED;
            if (listener != null && joined && !playerId.equals(actorId)) {
                if (removed) {
                    listener.onTurnBasedMatchRemoved(state.matchId);
                } else {
                    listener.onTurnBasedMatchReceived(snapshot(state, playerId));
                }
            }
        }
    }

    /** The result of a call on the match (null when the call failed), as the viewer sees it. */
    private static PendingResult<MatchResult> result(int statusCode, MatchState state, String viewerId) {
        return new PendingResult<MatchResult>(new MatchResult(statusCode, state == null ? null : state.matchId,
                state == null ? null : snapshot(state, viewerId), null));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <R> PendingResult<R> as(PendingResult<MatchResult> result) {
        return (PendingResult) result;
    }

    /** The match, if the client's player takes part in it; null otherwise. */
    private static MatchState find(GoogleApiClient client, String matchId) {
        MatchState state = matches.get(matchId);
        return state == null || state.indexOf(playerOf(client)) < 0 ? null : state;
    }

    public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers, boolean allowAutomatch) {
        return new Intent(SELECT_OPPONENTS).putExtra("min_players", minPlayers).putExtra("max_players", maxPlayers).putExtra("allow_automatch", allowAutomatch);
    }

    public Intent getInboxIntent(GoogleApiClient client) {
        return new Intent(SHOW_INBOX);
    }

    public void registerMatchUpdateListener(GoogleApiClient client, OnTurnBasedMatchUpdateReceivedListener listener) {
        matchListeners.put(playerOf(client), listener);
    }

    public void unregisterMatchUpdateListener(GoogleApiClient client) {
        matchListeners.remove(playerOf(client));
    }

    /** The creator (p_1) takes the first turn; the invited players are invited when it is taken. */
    public PendingResult<InitiateMatchResult> createMatch(GoogleApiClient client, TurnBasedMatchConfig config) {
        String me = playerOf(client);
        MatchState state = new MatchState("m_" + (matches.size() + 1));
        state.add(me, Participant.STATUS_JOINED);
        for (String invited : config.invitedPlayers) {
            state.add(invited, Participant.STATUS_NOT_INVITED_YET);
        }
        Bundle criteria = config.autoMatchCriteria;
        // Only the maximum is read. The minimum and the exclusive bit mask in the criteria are
        // ignored, whereas the library's auto-matching uses them.
        state.autoMatchSlots = criteria == null ? 0 : criteria.getInt(RoomConfig.MAX_AUTOMATCH_PLAYERS);
        state.variant = config.variant;
        if (state.participantIds.size() + state.autoMatchSlots < 2) {
            return as(result(STATUS_MATCH_INVALID_STATE, null, me));
        }
        state.pendingParticipantId = state.participantOf(me);
        matches.put(state.matchId, state);
        return as(result(STATUS_OK, state, me));
    }

    public PendingResult<UpdateMatchResult> takeTurn(GoogleApiClient client, String matchId, byte[] data, String pendingParticipantId) {
        String me = playerOf(client);
        MatchState state = find(client, matchId);
        if (state == null) {
            return as(result(STATUS_MATCH_NOT_FOUND, null, me));
        }
        boolean nextKnown = pendingParticipantId == null ? state.autoMatchSlots > 0 : state.participantIds.contains(pendingParticipantId);
        if (state.status != TurnBasedMatch.MATCH_STATUS_ACTIVE || !state.participantOf(me).equals(state.pendingParticipantId) || !nextKnown) {
            return as(result(STATUS_MATCH_INVALID_STATE, null, me));
        }
        state.setStatusOf(me, Participant.STATUS_JOINED);
        state.data = data;
        state.pendingParticipantId = pendingParticipantId;
        if (pendingParticipantId == null) {
            state.status = TurnBasedMatch.MATCH_STATUS_AUTO_MATCHING;
        }
        for (int i = 0; i < state.statuses.size(); i++) {
            if (state.statuses.get(i) == Participant.STATUS_NOT_INVITED_YET) {
                state.statuses.set(i, Participant.STATUS_INVITED);
                OnInvitationReceivedListener invited = Invitations.listenerOf(state.playerIds.get(i));
                if (invited != null) {
                    invited.onInvitationReceived(new Invitation(matchId, snapshot(state, me).getParticipant(state.participantOf(me))));
                }
            }
        }
        tellOthers(state, me, false);
        // The state is changed and other listeners are told even when the turn is deferred. In the
        // library, a deferred turn reaches the other players only once it is actually sent.
        return as(result(networkAvailable ? STATUS_OK : STATUS_OPERATION_DEFERRED, state, me));
    }

    /** Finishes an active match in the player's turn, or confirms a match that another player finished. */
    public PendingResult<UpdateMatchResult> finishMatch(GoogleApiClient client, String matchId, byte[] data, ParticipantResult[] results) {
        String me = playerOf(client);
        MatchState state = find(client, matchId);
        if (state == null) {
            return as(result(STATUS_MATCH_NOT_FOUND, null, me));
        }
        if (snapshot(state, me).getTurnStatus() != TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN) {
            return as(result(STATUS_MATCH_INVALID_STATE, null, me));
        }
        HashMap<String, ParticipantResult> given = new HashMap<String, ParticipantResult>();
        for (ParticipantResult participantResult : results == null ? new ParticipantResult[0] : results) {
            if (!state.participantIds.contains(participantResult.getParticipantId())) {
                return as(result(STATUS_MATCH_INVALID_STATE, null, me));
            }
            given.put(participantResult.getParticipantId(), participantResult);
        }
        if (data != null) {
            state.data = data;
        }
        state.results.putAll(given);
        state.status = TurnBasedMatch.MATCH_STATUS_COMPLETE;
        state.pendingParticipantId = null;
        state.setStatusOf(me, Participant.STATUS_FINISHED);
        tellOthers(state, me, false);
        return as(result(STATUS_OK, state, me));
    }

    public PendingResult<LeaveMatchResult> leaveMatch(GoogleApiClient client, String matchId) {
        return leave(client, matchId, false, null);
    }

    public PendingResult<LeaveMatchResult> leaveMatchDuringTurn(GoogleApiClient client, String matchId, String pendingParticipantId) {
        return leave(client, matchId, true, pendingParticipantId);
    }

    private PendingResult<LeaveMatchResult> leave(GoogleApiClient client, String matchId, boolean duringTurn, String pendingParticipantId) {
        String me = playerOf(client);
        MatchState state = find(client, matchId);
        if (state == null) {
            return as(result(STATUS_MATCH_NOT_FOUND, null, me));
        }
        boolean myTurn = state.participantOf(me).equals(state.pendingParticipantId);
        if (myTurn != duringTurn || state.status != TurnBasedMatch.MATCH_STATUS_ACTIVE) {
            return as(result(STATUS_MATCH_INVALID_STATE, null, me));
        }
        state.setStatusOf(me, Participant.STATUS_LEFT);
        if (duringTurn) {
            state.pendingParticipantId = pendingParticipantId;
        }
        tellOthers(state, me, false);
        return as(result(STATUS_OK, state, me));
    }

    /** Others who joined see the match removed; those only invited see the invitation removed. */
    public PendingResult<CancelMatchResult> cancelMatch(GoogleApiClient client, String matchId) {
        String me = playerOf(client);
        MatchState state = find(client, matchId);
        if (state == null || state.status != TurnBasedMatch.MATCH_STATUS_ACTIVE && state.status != TurnBasedMatch.MATCH_STATUS_AUTO_MATCHING) {
            return as(result(state == null ? STATUS_MATCH_NOT_FOUND : STATUS_MATCH_INVALID_STATE, null, me));
        }
        state.status = TurnBasedMatch.MATCH_STATUS_CANCELED;
        state.pendingParticipantId = null;
        for (int i = 0; i < state.playerIds.size(); i++) {
            OnInvitationReceivedListener invited = Invitations.listenerOf(state.playerIds.get(i));
            if (state.statuses.get(i) == Participant.STATUS_INVITED && invited != null) {
                invited.onInvitationRemoved(matchId);
            }
        }
        tellOthers(state, me, true);
        return as(result(STATUS_OK, state, me));
    }

    /** A new match of the same players from a completed one, with its data as previous data. */
    public PendingResult<InitiateMatchResult> rematch(GoogleApiClient client, String matchId) {
        String me = playerOf(client);
        MatchState old = find(client, matchId);
        if (old == null || old.status != TurnBasedMatch.MATCH_STATUS_COMPLETE || old.rematched) {
            return as(result(old == null ? STATUS_MATCH_NOT_FOUND : STATUS_MATCH_INVALID_STATE, null, me));
        }
        old.rematched = true;
        MatchState state = new MatchState("m_" + (matches.size() + 1));
        state.add(me, Participant.STATUS_JOINED);
        for (String playerId : old.playerIds) {
            if (!playerId.equals(me)) {
                state.add(playerId, Participant.STATUS_NOT_INVITED_YET);
            }
        }
        state.previousData = old.data;
        state.variant = old.variant;
        state.pendingParticipantId = state.participantOf(me);
        matches.put(state.matchId, state);
        return as(result(STATUS_OK, state, me));
    }

    /** The player's invitations and the matches where it is the player's turn. */
    public PendingResult<LoadMatchesResult> loadMatchesByStatus(GoogleApiClient client, int[] turnStatuses) {
        String me = playerOf(client);
        List<Invitation> invitations = new ArrayList<Invitation>();
        List<TurnBasedMatch> myTurn = new ArrayList<TurnBasedMatch>();
        for (MatchState state : matches.values()) {
            if (state.indexOf(me) < 0) {
                continue;
            }
            TurnBasedMatch match = snapshot(state, me);
            boolean asked = false;
            for (int turnStatus : turnStatuses) {
                asked |= turnStatus == match.getTurnStatus();
            }
            // Matches asked for with MATCH_TURN_STATUS_THEIR_TURN or MATCH_TURN_STATUS_COMPLETE
            // are dropped here. The library's response would hold them in its their-turn and
            // completed buffers.
            if (asked && match.getTurnStatus() == TurnBasedMatch.MATCH_TURN_STATUS_INVITED) {
                invitations.add(new Invitation(state.matchId, match.getParticipant(state.participantIds.get(0))));
            } else if (asked && match.getTurnStatus() == TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN) {
                myTurn.add(match);
            }
        }
        LoadMatchesResponse response = new LoadMatchesResponse(new InvitationBuffer(invitations), new TurnBasedMatchBuffer(myTurn));
        return new PendingResult<LoadMatchesResult>(new MatchResult(STATUS_OK, null, null, response));
    }
}
