package com.hg.framework;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationBuffer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.ParticipantResult;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.turnbased.LoadMatchesResponse;
import com.google.android.gms.games.multiplayer.turnbased.OnTurnBasedMatchUpdateReceivedListener;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchBuffer;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchConfig;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.CancelMatchResult;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.InitiateMatchResult;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.LeaveMatchResult;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.LoadMatchesResult;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.UpdateMatchResult;
import com.google.games.GameHelper;
import com.hg.framework.manager.MultiplayerBackend;
import com.hg.framework.manager.MultiplayerManager;
import com.hg.framework.manager.MultiplayerParticipantResult;
import com.hg.framework.manager.MultiplayerTypes.MultiplayerMatchResult;
import com.hg.framework.manager.MultiplayerTypes.MultiplayerMatchStatus;
import com.hg.framework.manager.MultiplayerTypes.MultiplayerParticipantState;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Multiplayer backend integration layer for Google Play.
 *
 */
public class MultiplayerBackendGooglePlay implements
        GameHelper.a,
        IActivityResultListener,
        MultiplayerBackend {

    /**
     * Receives the image for one requestAvatar call and hands it to
     * MultiplayerManager.createAvatar as PNG bytes, or as null when no usable bitmap is available.
     * Each instance is added to pendingAvatarLoaders by requestAvatar and stays there until its
     * onImageLoaded runs, so the list keeps it referenced while the load is outstanding.
     */
    private class AvatarLoadCallback implements ImageManager.OnImageLoadedListener {

        private String backendId;
        private boolean forceEncode;
        private String playerId;

        AvatarLoadCallback(String backendId, String playerId, boolean forceEncode) {
            this.backendId = backendId;
            this.playerId = playerId;
            this.forceEncode = forceEncode;
        }

        /**
         * Three cases give a null avatar: a null drawable, a placeholder image
         * (isRequestedDrawable false) while forceEncode is false, and a failed PNG compression.
         * Because of the short-circuit order, compress runs only when the first two tests pass, so
         * a placeholder is encoded only when forceEncode is set. The cast expects a BitmapDrawable
         * whenever the drawable is non-null.
         */
        @Override
        public void onImageLoaded(Uri url, Drawable drawable, boolean isRequestedDrawable) {
            if (debugLogging) {
                StringBuilder builder = new StringBuilder();
                builder.append("MultiplayerBackendGooglePlay(").append(backendId)
                        .append("): onImageLoaded()\n");
                builder.append("    Url: ").append(url).append("\n");
                builder.append("    Drawable: ").append(drawable).append("\n");
                builder.append("    Is Requested Drawable: ").append(isRequestedDrawable).append("\n");
                builder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
                FrameworkWrapper.logDebug(builder.toString());
            }

            // The stream only collects bytes; it is read just when compress has returned true, so
            // a failed or skipped encode never passes partial data on.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable == null
                    || (!isRequestedDrawable && !forceEncode)
                    || !bitmapDrawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 100,
                                outputStream)) {
                MultiplayerManager.createAvatar(backendId, playerId, null);
            } else {
                MultiplayerManager.createAvatar(backendId, playerId,
                        outputStream.toByteArray());
            }
            // Removal runs on every path after createAvatar, releasing the reference that
            // requestAvatar stored for this callback.
            pendingAvatarLoaders.remove(this);
        }

    }

    public static String internalMatchVariantKey = "internal_match_variant";

    /**
     * Set once onSignInSucceeded has registered the match-update and invitation listeners, so a
     * later sign-in on the same instance does not register them a second time.
     */
    private boolean listenersRegistered;
    /**
     * Latest known TurnBasedMatch per match id. createNativeMatch and several result callbacks put
     * entries; canRematch, getParticipantStatus, getNextParticipantId and the turn, leave and
     * finish calls read them, and each treats a missing id as an unknown match. A newer match with
     * the same id replaces the older entry.
     */
    private HashMap<String, TurnBasedMatch> matchesById;
    /**
     * Both request codes are handed out by PluginRegistry in init and stay 0 before it.
     * onActivityResult compares incoming codes with them to route inbox results (resume) and
     * opponent-selection results, testing selectOpponentsRequestCode first.
     */
    private int resumeRequestCode;
    private int selectOpponentsRequestCode;

    /**
     * Hold the listener objects built in onSignInSucceeded for the life of this backend.
     */
    private OnInvitationReceivedListener invitationListener;
    private OnTurnBasedMatchUpdateReceivedListener matchUpdateListener;

    /**
     * FIFO queue filled by startTurnBasedGame and drained, an entry per result, by the opponent
     * selection in onActivityResult. It pairs entry by entry with pendingVariants.
     */
    private Vector<Long> pendingExclusiveBitMasks;
    /**
     * Avatar callbacks whose image load has not finished yet; see AvatarLoadCallback for when
     * entries leave the list.
     */
    private ArrayList<Object> pendingAvatarLoaders;
    /**
     * Variant for each queued start request, with -1 stored when the caller passed 0; each entry
     * pairs with the entry at the same position in pendingExclusiveBitMasks.
     */
    private Vector<Integer> pendingVariants;
    /**
     * Obtained from GooglePlayGameHelperManager in init and null before it; isConnected, login and
     * logout test it for null before use.
     */
    private GameHelper gameHelper;

    /**
     * Passed as the first argument of every MultiplayerManager call in this class, so the manager
     * can tell which backend an event or object belongs to.
     */
    private final String backendId;
    private final boolean debugLogging;

    /**
     * Constructor for the MultiplayerBackendGooglePlay class.
     *
     * @param backendId The native identifier of the MultiplayerBackend instance.
     * @param properties The configuration properties of the backend.
     */
    public MultiplayerBackendGooglePlay(String backendId, HashMap<String, String> properties) {
        gameHelper = null;
        selectOpponentsRequestCode = 0;
        resumeRequestCode = 0;
        pendingExclusiveBitMasks = new Vector<>();
        pendingVariants = new Vector<>();
        listenersRegistered = false;
        matchesById = new HashMap<>();
        pendingAvatarLoaders = new ArrayList<>();

        this.backendId = backendId;
        // Each property lookup falls back to false, so debug logging and both API requests stay
        // off unless the configuration turns them on.
        debugLogging = FrameworkWrapper.getBooleanProperty("googleplay.debug.logs", properties,
                false);
        // The two API request flags are static fields on GooglePlayGameHelperManager and this
        // constructor never sets them back to false, so once any instance sets one it stays set
        // there.
        if (FrameworkWrapper.getBooleanProperty("googleplay.request.game.api", properties, false)) {
            GooglePlayGameHelperManager.requestGameApi = true;
        }
        if (FrameworkWrapper.getBooleanProperty("googleplay.request.cloud.api", properties, false)) {
            GooglePlayGameHelperManager.requestCloudApi = true;
        }
    }

    /**
     * Converts a multiplayer match result to a Google Play match result.
     *
     * @param matchResult The multiplayer match result.
     *
     * @return The Google Play match result.
     */
    private int toNativeResultCode(MultiplayerMatchResult matchResult) {
        // Maps each MultiplayerMatchResult to the integer result code passed to the
        // ParticipantResult constructor in finishTurnBasedGame; any enum value not listed becomes
        // 3.
        switch (matchResult) {
        case MATCH_RESULT_LOSS:
            return 1;
        case MATCH_RESULT_TIE:
            return 2;
        case MATCH_RESULT_WIN:
            return 0;
        default:
            return 3;
        }
    }

    /**
     * Gets the current activity.
     *
     * @return The Android Activity object.
     */
    private Activity getActivity() {
        return FrameworkWrapper.getActivity();
    }

    /**
     * Converts Google Play match status and turn status to the multiplayer match status.
     *
     * @param matchStatus Google Play match status.
     * @param turnStatus Google Play turn status.
     *
     * @return The multiplayer match status.
     */
    private MultiplayerMatchStatus toMatchStatus(int matchStatus, int turnStatus) {
        MultiplayerMatchStatus status;

        // An active match depends on the turn status: my turn gives MY_TURN, their turn gives
        // THEIR_TURN, and anything else gives UNKNOWN.
        if (matchStatus == TurnBasedMatch.MATCH_STATUS_ACTIVE) {
            if (turnStatus == TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN) {
                status = MultiplayerMatchStatus.MATCH_STATUS_MY_TURN;
            } else if (turnStatus == TurnBasedMatch.MATCH_TURN_STATUS_THEIR_TURN) {
                status = MultiplayerMatchStatus.MATCH_STATUS_THEIR_TURN;
            } else {
                status = MultiplayerMatchStatus.MATCH_STATUS_UNKNOWN;
            }
        } else if (matchStatus == TurnBasedMatch.MATCH_STATUS_CANCELED) {
            status = MultiplayerMatchStatus.MATCH_STATUS_CANCELED;
        } else if (matchStatus == TurnBasedMatch.MATCH_STATUS_COMPLETE) {
            // A completed match whose turn status is still my-turn is reported as MY_TURN rather
            // than COMPLETE; with any other turn status it is COMPLETE.
            if (turnStatus == TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN) {
                status = MultiplayerMatchStatus.MATCH_STATUS_MY_TURN;
            } else {
                status = MultiplayerMatchStatus.MATCH_STATUS_COMPLETE;
            }
        } else if (matchStatus == TurnBasedMatch.MATCH_STATUS_EXPIRED) {
            status = MultiplayerMatchStatus.MATCH_STATUS_EXPIRED;
        } else if (matchStatus == TurnBasedMatch.MATCH_STATUS_AUTO_MATCHING) {
            // A match that is still auto-matching is presented to the manager as THEIR_TURN.
            status = MultiplayerMatchStatus.MATCH_STATUS_THEIR_TURN;
        } else {
            // Any match status not tested above gives UNKNOWN; onActivityResult then drops a
            // resumed match with that status without firing any event.
            status = MultiplayerMatchStatus.MATCH_STATUS_UNKNOWN;
        }

        return status;
    }

    /**
     * Converts a Google Play participant state to a multiplayer participant state.
     *
     * @param state The Google Play participant state.
     *
     * @return The multiplayer participant state.
     */
    private MultiplayerParticipantState toParticipantState(int state) {
        MultiplayerParticipantState participantState;
        // The integer codes 0 to 6 map in order to the seven known participant states; any other
        // value, negative ones included, gives UNKNOWN. getParticipantStatus passes
        // Participant.getStatus() straight in.
        switch (state) {
        case 0:
            participantState = MultiplayerParticipantState.PARTICIPANT_STATUS_NOT_INVITED_YET;
            break;
        case 1:
            participantState = MultiplayerParticipantState.PARTICIPANT_STATUS_INVITED;
            break;
        case 2:
            participantState = MultiplayerParticipantState.PARTICIPANT_STATUS_JOINED;
            break;
        case 3:
            participantState = MultiplayerParticipantState.PARTICIPANT_STATUS_DECLINED;
            break;
        case 4:
            participantState = MultiplayerParticipantState.PARTICIPANT_STATUS_LEFT;
            break;
        case 5:
            participantState = MultiplayerParticipantState.PARTICIPANT_STATUS_FINISHED;
            break;
        case 6:
            participantState = MultiplayerParticipantState.PARTICIPANT_STATUS_UNRESPONSIVE;
            break;
        default:
            participantState = MultiplayerParticipantState.PARTICIPANT_STATUS_UNKNOWN;
            break;
        }
        return participantState;
    }

    /**
     * Tells the {@link MultiplayerManager} that a player profile was loaded and creates a local
     * multiplayer player object for it.
     *
     * @param player The player profile.
     * @param participantId The participant identifier that is associated with the player.
     * @param matchId The match that is associated with the player (optional).
     *
     * @return The local id of the player.
     */
    private String createNativePlayer(Player player, String participantId, String matchId) {
        // Returns null and creates nothing when player is null. createNativePlayer(Participant, ...)
        // relies on that null to switch to its participant-based id.
        String playerId = null;
        if (player != null) {
            // The service player id becomes the manager's player id unchanged, so the same player
            // keeps one id across every match it appears in.
            playerId = player.getPlayerId();
            String playerName = player.getDisplayName();
            // An empty string rather than null stands for a missing icon, so the manager receives
            // a non-null avatar URL in both cases.
            String avatarUrl = "";

            if (player.getIconImageUri() != null) {
                avatarUrl = player.getIconImageUri().toString();
            }

            if (debugLogging) {
                StringBuilder builder = new StringBuilder();
                builder.append("MultiplayerBackendGooglePlay(").append(backendId)
                        .append("): createNativePlayer()\n");
                builder.append("    Player Identifier: ").append(playerId).append("\n");
                builder.append("    Participant Identifier: ").append(participantId).append("\n");
                builder.append("    Player Name: ").append(playerName).append("\n");
                builder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
                FrameworkWrapper.logDebug(builder.toString());
            }

            // matchId and participantId go through as given; onSignInSucceeded passes empty
            // strings for both when registering the local player.
            MultiplayerManager.createMultiplayerParticipant(backendId, matchId, playerId,
                    participantId, playerName, avatarUrl);
        }
        return playerId;
    }

    /**
     * Tells the {@link MultiplayerManager} that a participant was loaded and creates a local
     * multiplayer player object for it.
     *
     * @param participant The participant to create the player for.
     * @param forMatch The match object that is associated with the participant (optional).
     *
     * @return The local id of the player.
     */
    private String createNativePlayer(Participant participant, TurnBasedMatch forMatch) {
        String playerId = null;
        if (participant != null) {
            // An empty match id is used when no match is given, as for an invitation's inviter, so
            // the synthetic id built below is then just the participant id.
            String matchId = "";
            if (forMatch != null) {
                matchId = forMatch.getMatchId();
            }
            // Delegates to the Player overload first; a participant backed by a Player keeps that
            // player's own id and the overload has already registered it.
            playerId = createNativePlayer(participant.getPlayer(), participant.getParticipantId(),
                    matchId);
            if (debugLogging) {
                StringBuilder builder = new StringBuilder();
                builder.append("MultiplayerBackendGooglePlay(").append(backendId)
                        .append("): createNativePlayer()\n");
                builder.append("    Player Identifier: ").append(playerId).append("\n");
                builder.append("    Participant Identifier: ").append(participant.getParticipantId())
                        .append("\n");
                builder.append("    Match Identifier: ").append(matchId).append("\n");
                builder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
                FrameworkWrapper.logDebug(builder.toString());
            }
            // Reached when the participant has no Player. The synthetic id joins match id and
            // participant id, e.g. match "m1" and participant "p_2" give "m1p_2"; with no match it
            // is just "p_2".
            if (playerId == null) {
                playerId = matchId + participant.getParticipantId();
                String playerName = participant.getDisplayName();
                String avatarUrl = "";
                if (participant.getIconImageUri() != null) {
                    avatarUrl = participant.getIconImageUri().toString();
                }

                if (debugLogging) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("MultiplayerBackendGooglePlay(").append(backendId)
                            .append("): createNativePlayer()\n");
                    builder.append("    Resolved Player Identifier: ").append(playerId).append("\n");
                    builder.append("    Resolved Player Name: ").append(playerName).append("\n");
                    builder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
                    FrameworkWrapper.logDebug(builder.toString());
                }

                // The record is registered under the synthetic id while the raw participant id is
                // passed separately; finishTurnBasedGame, getParticipantStatus and sendTurnData
                // strip the match id prefix to recover the raw id.
                MultiplayerManager.createMultiplayerParticipant(backendId, matchId, playerId,
                        participant.getParticipantId(), playerName, avatarUrl);
            }
        }
        // Non-null whenever participant is non-null, because the synthetic id always exists once
        // the Player path yields null.
        return playerId;
    }

    /**
     * Retrieves the identifier of the participant that is next to make a turn after the local player.
     *
     * @param matchId The match identifier.
     *
     * @return The identifier of the next participant, or null if there is none.
     */
    private String getNextParticipantId(String matchId) {
        // Works only from the cached match, so an id that was never cached gives null without any
        // service call.
        String nextPlayerId = null;

        TurnBasedMatch match = matchesById.get(matchId);
        if (match != null) {
            int currentParticipantIndex = -1;
            String currentParticipantId = null;
            int nextParticipantIndex = 0;
            ArrayList<String> participantIds = match.getParticipantIds();

            // Finds the local player's participant id by comparing each participant's player id
            // with the current player id; participants without a Player are skipped.
            Iterator<Participant> participantIterator = match.getParticipants().iterator();
            while (participantIterator.hasNext()) {
                Participant participant = participantIterator.next();
                if (participant.getPlayer() != null && participant.getPlayer().getPlayerId()
                        .equals(Games.Players.getCurrentPlayerId(gameHelper.b()))) {
                    currentParticipantId = participant.getParticipantId();
                    break;
                }
            }

            int i;
            // Stores the position after the local participant, not the position itself, so the
            // value is directly the candidate index of the next participant.
            for (i = 0; i < participantIds.size(); i++) {
                if (participantIds.get(i).equals(currentParticipantId)) {
                    currentParticipantIndex = i + 1;
                }
            }
            // Example with ids [p_1, p_2, p_3]: local p_2 gives 2, so p_3 is next. Local p_3 gives
            // 3, past the end; with open auto-match slots the result is null, otherwise index
            // stays 0 and wraps to p_1.
            if (currentParticipantIndex >= participantIds.size()) {
                if (match.getAvailableAutoMatchSlots() != 0) {
                    nextParticipantIndex = -1;
                }
            } else {
                nextParticipantIndex = currentParticipantIndex;
            }

            // When the local player is not found, currentParticipantIndex stays -1, which is below
            // the size, so nextParticipantIndex becomes -1 here and null is returned.
            if (nextParticipantIndex != -1) {
                nextPlayerId = participantIds.get(nextParticipantIndex);
            }
        }
        return nextPlayerId;
    }

    /**
     * Creates a new native multiplayer match object
     *
     * @param match The match.
     * @param usePreviousData True to create the match from its previous match data.
     */
    private void createNativeMatch(TurnBasedMatch match, boolean usePreviousData) {
        if (debugLogging) {
            StringBuilder builder = new StringBuilder();
            builder.append("MultiplayerBackendGooglePlay(").append(backendId)
                    .append("): createNativeMatch()\n");
            builder.append("    Match: ").append(match).append("\n");
            builder.append("    Use Previous Data: ").append(usePreviousData).append("\n");
            builder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(builder.toString());
        }
        // Caching here means every caller of createNativeMatch also refreshes matchesById, even
        // when it has put the match itself first.
        matchesById.put(match.getMatchId(), match);

        int i;
        // Defaults to 0, so when no participant id equals getPendingParticipantId, for instance
        // when there is no pending participant, the first participant is reported as current.
        int currentParticipantPosition = 0;
        ArrayList<Participant> participants = match.getParticipants();
        String activeParticipant = match.getPendingParticipantId();
        String[] participantIds = new String[participants.size()];
        for (i = 0; i < participants.size(); i++) {
            Participant participant = participants.get(i);
            // Every participant is registered with the manager before createTurnbasedMatch is
            // called; participantIds collects the raw service ids, not the prefixed synthetic ids.
            createNativePlayer(participant, match);
            participantIds[i] = participant.getParticipantId();
            // Example: with participants [p_1, p_2] and pending id p_2, position 1 is passed to
            // the manager; the position indexes participantIds, which follows getParticipants
            // order.
            if (participant.getParticipantId().equals(activeParticipant)) {
                currentParticipantPosition = i;
            }
        }
        // An active match with a turn status other than my-turn or their-turn reaches the manager
        // as UNKNOWN through toMatchStatus.
        MultiplayerMatchStatus matchStatus = toMatchStatus(match.getStatus(), match.getTurnStatus());
        byte[] matchData = match.getData();
        // With usePreviousData the native match is built from the previous match data instead of
        // the current data. The flag is also passed on to the manager.
        if (usePreviousData) {
            matchData = match.getPreviousMatchData();
        }
        MultiplayerManager.createTurnbasedMatch(backendId, match.getMatchId(), participantIds,
                currentParticipantPosition, matchStatus, matchData, usePreviousData);
    }

    /**
     * Connected means a helper exists, its b() is non-null and its c() returns true; most methods
     * that call Games check this first and report failure when it is false.
     */
    private boolean isConnected() {
        return gameHelper != null && gameHelper.b() != null && gameHelper.c();
    }

    public boolean canRematch(String matchId) {
        if (debugLogging) {
            StringBuilder builder = new StringBuilder();
            builder.append("MultiplayerBackendGooglePlay(").append(backendId)
                    .append("): canRematch()\n");
            builder.append("    Match Identifier: ").append(matchId).append("\n");
            builder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(builder.toString());
        }

        TurnBasedMatch match = matchesById.get(matchId);
        // Answers from the cached match alone, with no service call; an id that was never cached
        // gives false.
        return match != null && match.canRematch();
    }

    public void cancelTurnBasedGame(final String matchId) {
        if (debugLogging) {
            StringBuilder builder = new StringBuilder();
            builder.append("MultiplayerBackendGooglePlay(").append(backendId)
                    .append("): cancelTurnBasedGame()\n");
            builder.append("    Match Identifier: ").append(matchId).append("\n");
            builder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(builder.toString());
        }
        // Failure fires synchronously when not connected or when the id is null or empty;
        // otherwise the outcome arrives later in the result callback.
        if (isConnected()) {
            if (matchId != null && matchId.length() > 0) {
                PendingResult<CancelMatchResult> pendingResult = Games.TurnBasedMultiplayer
                        .cancelMatch(gameHelper.b(), matchId);
                // Both events carry the requested matchId; the id in the result is used only for
                // logging, and the cached match is left in matchesById.
                pendingResult.setResultCallback(new ResultCallback<CancelMatchResult>() {
                    public void onResult(CancelMatchResult result) {
                        int statusCode = result.getStatus().getStatusCode();
                        String cancelledMatchId = result.getMatchId();
                        if (debugLogging) {
                            StringBuilder builder = new StringBuilder();
                            builder.append("MultiplayerBackendGooglePlay(").append(backendId)
                                    .append("): onTurnBasedMatchCanceled()\n");
                            builder.append("    Status Code: ").append(statusCode).append("\n");
                            builder.append("    Match: ").append(cancelledMatchId).append("\n");
                            builder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
                            FrameworkWrapper.logDebug(builder.toString());
                        }
                        // Status code 0 counts as success; any other code is reported as a cancel
                        // failure.
                        if (statusCode != 0) {
                            MultiplayerManager.fireOnCancelMatchFailure(backendId, matchId);
                        } else {
                            MultiplayerManager.fireOnCancelMatchSuccess(backendId, matchId);
                        }
                    }
                });
                return;
            }
            MultiplayerManager.fireOnCancelMatchFailure(backendId, matchId);
            return;
        }
        MultiplayerManager.fireOnCancelMatchFailure(backendId, matchId);
    }

    public void checkGames() {
        if (debugLogging) {
            StringBuilder builder = new StringBuilder();
            builder.append("MultiplayerBackendGooglePlay(").append(backendId)
                    .append("): checkGames()\n");
            builder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(builder.toString());
        }

        // Opens the Games inbox; the chosen match comes back through onActivityResult under
        // resumeRequestCode. When not connected nothing is launched and no event fires.
        if (isConnected()) {
            Intent gameIntent = Games.TurnBasedMultiplayer.getInboxIntent(gameHelper.b());
            FrameworkWrapper.getActivity().startActivityForResult(gameIntent, resumeRequestCode);
        }
    }

    public void dispose() {
        if (debugLogging) {
            StringBuilder builder = new StringBuilder();
            builder.append("MultiplayerBackendGooglePlay(").append(backendId)
                    .append("): dispose()\n");
            builder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(builder.toString());
        }
        // Listeners are unregistered through Games only while connected; the helper listener and
        // both request codes are released in either case.
        if (isConnected()) {
            Games.Invitations.unregisterInvitationListener(gameHelper.b());
            Games.TurnBasedMultiplayer.unregisterMatchUpdateListener(gameHelper.b());
        }
        GooglePlayGameHelperManager.getInstance().removeListener(this);
        PluginRegistry.unregisterActivityResultListener(selectOpponentsRequestCode);
        PluginRegistry.unregisterActivityResultListener(resumeRequestCode);
    }

    public void finishTurnBasedGame(final String matchId, byte[] turnData, ArrayList<MultiplayerParticipantResult> participantResults) {
        ParticipantResult[] participantResultArray = null;
        int i;
        if (debugLogging) {
            StringBuilder builder = new StringBuilder();
            builder.append("MultiplayerBackendGooglePlay(").append(backendId)
                    .append("): finishTurnBasedGame()\n");
            builder.append("    Match Id: ").append(matchId).append("\n");
            builder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(builder.toString());
        }
        // Each guard that fails here (not connected, null or empty id, uncached match) fires
        // finish failure synchronously and returns.
        if (isConnected()) {
            if (matchId != null && matchId.length() > 0) {
                TurnBasedMatch match = matchesById.get(matchId);
                if (match != null) {
                    // Results and turn data are sent only for an active match. For any other status
                    // the turn data is dropped and the results stay null.
                    if (match.getStatus() == TurnBasedMatch.MATCH_STATUS_ACTIVE) {
                        if (participantResults != null) {
                            // Builds one ParticipantResult per manager result, in the same order,
                            // each carrying the mapped result code and the rank unchanged.
                            participantResultArray = new ParticipantResult[participantResults
                                    .size()];
                            for (i = 0; i < participantResults.size(); i++) {
                                MultiplayerParticipantResult result = participantResults.get(i);
                                // Ids from the manager may carry the match id as a prefix (see
                                // createNativePlayer(Participant, ...)). replace removes every
                                // occurrence of it, so "m1p_2" becomes "p_2" and an unprefixed id
                                // passes through unchanged.
                                participantResultArray[i] = new ParticipantResult(result
                                        .getParticipantId().replace(matchId, ""),
                                        toNativeResultCode(result.getResult()), result.getRank());
                            }
                        } else {
                            participantResultArray = null;
                        }
                    } else {
                        turnData = null;
                    }
                    int activeParticipantsCount = 0;
                    Iterator<Participant> participantIterator = match.getParticipants().iterator();
                    while (participantIterator.hasNext()) {
                        Participant participant = participantIterator.next();
                        // Participants not invited yet are not counted.
                        if (participant.getStatus() != Participant.STATUS_NOT_INVITED_YET) {
                            activeParticipantsCount++;
                        }
                    }

                    // finishMatch is used only when more than one participant has been invited.
                    // Example: a two-player match whose opponent is not invited yet counts 1 and
                    // is cancelled instead.
                    if (activeParticipantsCount > 1) {
                        PendingResult<UpdateMatchResult> pendingResult = Games.TurnBasedMultiplayer
                                .finishMatch(gameHelper.b(), matchId, turnData,
                                        participantResultArray);
                        // On success the returned match, when present, rebuilds the native match
                        // from its current data before finish success fires for the requested id.
                        pendingResult.setResultCallback(new ResultCallback<UpdateMatchResult>() {
                            public void onResult(UpdateMatchResult result) {
                                int statusCode = result.getStatus().getStatusCode();
                                TurnBasedMatch match = result.getMatch();
                                if (debugLogging) {
                                    StringBuilder builder = new StringBuilder();
                                    builder.append("MultiplayerBackendGooglePlay(")
                                            .append(backendId).append("): onTurnBasedMatchUpdated()\n");
                                    builder.append("    Status Code: ").append(statusCode)
                                            .append("\n");
                                    builder.append("    Match: ").append(match).append("\n");
                                    builder.append("    Thread: ")
                                            .append(FrameworkWrapper.getThreadInfo());
                                    FrameworkWrapper.logDebug(builder.toString());
                                }
                                if (statusCode == 0) {
                                    if (match != null) {
                                        createNativeMatch(match, false);
                                    }
                                    MultiplayerManager.fireOnFinishMatchSuccess(backendId, matchId);
                                    return;
                                }
                                MultiplayerManager.fireOnFinishMatchFailure(backendId, matchId);
                            }
                        });
                        return;
                    }
                    // With one participant or none invited, the match is cancelled instead, yet
                    // the outcome is still reported through the finish-match events, not the
                    // cancel events.
                    PendingResult<CancelMatchResult> pendingCancelMatchResult = Games.TurnBasedMultiplayer
                            .cancelMatch(gameHelper.b(), matchId);
                    pendingCancelMatchResult.setResultCallback(new ResultCallback<CancelMatchResult>() {
                        public void onResult(CancelMatchResult result) {
                            int statusCode = result.getStatus().getStatusCode();
                            String cancelledMatchId = result.getMatchId();
                            if (debugLogging) {
                                StringBuilder builder = new StringBuilder();
                                builder.append("MultiplayerBackendGooglePlay(")
                                        .append(backendId).append("): onTurnBasedMatchUpdated()\n");
                                builder.append("    Status Code: ").append(statusCode)
                                        .append("\n");
                                builder.append("    Match Identifier: ").append(cancelledMatchId)
                                        .append("\n");
                                builder.append("    Thread: ")
                                        .append(FrameworkWrapper.getThreadInfo());
                                FrameworkWrapper.logDebug(builder.toString());
                            }
                            // A cancel status of 0 becomes finish success; any other status
                            // becomes finish failure.
                            if (statusCode == 0) {
                                MultiplayerManager.fireOnFinishMatchSuccess(backendId, matchId);
                            } else {
                                MultiplayerManager.fireOnFinishMatchFailure(backendId, matchId);
                            }
                        }
                    });
                    return;
                }
                MultiplayerManager.fireOnFinishMatchFailure(backendId, matchId);
                return;
            }
            MultiplayerManager.fireOnFinishMatchFailure(backendId, matchId);
            return;
        }
        MultiplayerManager.fireOnFinishMatchFailure(backendId, matchId);
    }

    public MultiplayerParticipantState getParticipantStatus(String matchId, String participantId) {
        TurnBasedMatch match = matchesById.get(matchId);

        if (match != null) {
            // The id from the manager may carry the match id as a prefix, which is removed first;
            // an uncached match or unknown participant falls through to UNKNOWN.
            Participant participant = match.getParticipant(participantId.replace(matchId, ""));
            if (participant != null) {
                return toParticipantState(participant.getStatus());
            }
        }

        return MultiplayerParticipantState.PARTICIPANT_STATUS_UNKNOWN;
    }

    public String getPendingMatch() {
        String pendingMatchId = null;
        if (isConnected()) {
            // The match, if any, comes from gameHelper.j(); when disconnected or when j() yields
            // none, the method returns null and builds nothing.
            final TurnBasedMatch match = this.gameHelper.j();
            if (match != null) {
                this.matchesById.put(match.getMatchId(), match);
                // Previous data is used whenever the match has previous match data, even if
                // current data exists too, unlike the inbox path in onActivityResult, which also
                // needs current data to be null.
                boolean usePreviousData = match.getPreviousMatchData() != null;
                createNativeMatch(match, usePreviousData);
                pendingMatchId = match.getMatchId();
            }
        }
        return pendingMatchId;
    }

    /**
     * Initializes the Google Play game API and registers for game service event notifications.
     */
    public void init() {
        if (debugLogging) {
            StringBuilder builder = new StringBuilder();
            builder.append("MultiplayerBackendGooglePlay(").append(backendId).append("): init()\n");
            builder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(builder.toString());
        }
        // Two request codes are registered, one for opponent selection and one for the inbox,
        // before the helper is fetched; login and every method guarded by isConnected depend on
        // the gameHelper set here, so init must run first.
        selectOpponentsRequestCode = PluginRegistry.registerActivityResultListener(this);
        resumeRequestCode = PluginRegistry.registerActivityResultListener(this);
        gameHelper = GooglePlayGameHelperManager.getInstance().addListener(this);
    }

    public void leaveTurnBasedGame(final String matchId) {
        if (debugLogging) {
            StringBuilder builder = new StringBuilder();
            builder.append("MultiplayerBackendGooglePlay(").append(backendId)
                    .append("): leaveTurnBasedGame()\n");
            builder.append("    Match Identifier: ").append(matchId).append("\n");
            builder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(builder.toString());
        }

        PendingResult<LeaveMatchResult> pendingResult;
        if (isConnected()) {
            if (matchId != null && matchId.length() > 0) {
                TurnBasedMatch match = matchesById.get(matchId);
                // If the cached match is at the player's turn, the player is leaving while holding
                // the turn. leaveMatchDuringTurn then hands the turn to the next participant, which
                // may be null. An uncached match uses plain leaveMatch.
                if (match == null || match.getTurnStatus() != TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN) {
                    pendingResult = Games.TurnBasedMultiplayer.leaveMatch(gameHelper.b(), matchId);
                } else {
                    String nextParticipantId = getNextParticipantId(matchId);
                    pendingResult = Games.TurnBasedMultiplayer
                            .leaveMatchDuringTurn(gameHelper.b(), matchId, nextParticipantId);
                }
                // Success and failure carry the requested matchId; the returned match is only
                // logged and matchesById is not updated.
                pendingResult.setResultCallback(new ResultCallback<LeaveMatchResult>() {
                    public void onResult(LeaveMatchResult result) {
                        int statusCode = result.getStatus().getStatusCode();
                        TurnBasedMatch match = result.getMatch();
                        if (debugLogging) {
                            StringBuilder builder = new StringBuilder();
                            builder.append("MultiplayerBackendGooglePlay(").append(backendId)
                                    .append("): onTurnBasedMatchLeft()\n");
                            builder.append("    Match: ").append(match).append("\n");
                            builder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
                            FrameworkWrapper.logDebug(builder.toString());
                        }
                        // Status code 0 counts as a successful leave; any other code is a leave
                        // failure.
                        if (statusCode == 0) {
                            MultiplayerManager.fireOnLeaveMatchSuccess(backendId, matchId);
                        } else {
                            MultiplayerManager.fireOnLeaveMatchFailure(backendId, matchId);
                        }
                    }
                });
                return;
            }
            MultiplayerManager.fireOnLeaveMatchFailure(backendId, matchId);
            return;
        }
        MultiplayerManager.fireOnLeaveMatchFailure(backendId, matchId);
    }

    public void login() {
        if (debugLogging) {
            StringBuilder builder = new StringBuilder();
            builder.append("MultiplayerBackendGooglePlay(").append(backendId).append("): login()\n");
            builder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(builder.toString());
        }
        // Without a helper login fails at once; with one, gameHelper.o() is called and this method
        // fires no event itself.
        if (this.gameHelper != null) {
            this.gameHelper.o();
        } else {
            MultiplayerManager.fireOnLoginFailure(backendId);
        }
    }

    public void logout() {
        if (debugLogging) {
            StringBuilder builder = new StringBuilder();
            builder.append("MultiplayerBackendGooglePlay(").append(backendId)
                    .append("): logout()\n");
            builder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(builder.toString());
        }
        // Logout success fires immediately whether or not a helper exists; onSignOut fires the
        // same event as well.
        if (gameHelper != null) {
            gameHelper.l();
        }
        MultiplayerManager.fireOnLogoutSuccess(backendId);
    }

    public void onActivityResult(int requestCode, int response, Intent data) {
        if (debugLogging) {
            StringBuilder builder = new StringBuilder();
            builder.append("MultiplayerBackendGooglePlay(").append(backendId)
                    .append("): checkGames()\n");
            builder.append("    Request Code: ").append(requestCode).append("\n");
            builder.append("    Result Code: ").append(response).append("\n");
            builder.append("    Data: ").append(data).append("\n");
            builder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(builder.toString());
        }
        long autoMatchBitMask;
        // A response of 10001 goes to gameHelper.b(int) whatever the request code, and neither
        // request-code branch runs for it.
        if (response == 10001) {
            gameHelper.b(response);
        } else if (requestCode == selectOpponentsRequestCode) {
            // Any result other than Activity.RESULT_OK reports failure with true. An OK
            // result without data reports failure with false. Either way the entries that the
            // request queued are dropped.
            if ((response != Activity.RESULT_OK || data == null) && pendingExclusiveBitMasks.size() > 0) {
                // One entry is dropped from each queue per failed result, so each later result
                // still pairs with its own request.
                pendingExclusiveBitMasks.remove(0);
                pendingVariants.remove(0);
            }
            if (response != Activity.RESULT_OK) {
                MultiplayerManager.fireOnStartTurnbasedGameFailure(backendId, true);
            } else if (data == null) {
                MultiplayerManager.fireOnStartTurnbasedGameFailure(backendId, false);
            } else {
                // Chosen players come from the "players" extra; the auto-match counts default to 0
                // when the extras are absent.
                ArrayList<String> invitees = data.getStringArrayListExtra("players");
                int minAutoMatch = data.getIntExtra("min_automatch_players", 0);
                int maxAutoMatch = data.getIntExtra("max_automatch_players", 0);
                // Empty queues fall back to bitmask 0 and variant -1, for example when a result
                // arrives without a matching startTurnBasedGame call.
                if (pendingExclusiveBitMasks.size() == 0) {
                    autoMatchBitMask = 0;
                } else {
                    autoMatchBitMask = pendingExclusiveBitMasks.remove(0);
                }
                int variant = pendingVariants.size() == 0 ? -1
                        : pendingVariants.remove(0);
                // Auto-match criteria are built only when at least one auto-match player was
                // requested; otherwise the match has the invitees alone. Example: min 1, max 1 and
                // bitmask 3 give criteria for one auto-matched opponent with bitmask 3.
                Bundle autoMatchCriteria = minAutoMatch > 0 ? RoomConfig.createAutoMatchCriteria(
                        minAutoMatch, maxAutoMatch, autoMatchBitMask) : null;
                TurnBasedMatchConfig matchConfig = TurnBasedMatchConfig.builder()
                        .addInvitedPlayers(invitees).setAutoMatchCriteria(autoMatchCriteria)
                        .setVariant(variant).build();
                PendingResult<InitiateMatchResult> pendingResult = Games.TurnBasedMultiplayer
                        .createMatch(gameHelper.b(), matchConfig);
                pendingResult.setResultCallback(new ResultCallback<InitiateMatchResult>() {
                    public void onResult(InitiateMatchResult result) {
                        int statusCode = result.getStatus().getStatusCode();
                        TurnBasedMatch match = result.getMatch();
                        if (debugLogging) {
                            StringBuilder builder = new StringBuilder();
                            builder.append("MultiplayerBackendGooglePlay(").append(backendId)
                                    .append("): onTurnBasedMatchInitiated()\n");
                            builder.append("    Status Code: ").append(statusCode).append("\n");
                            builder.append("    Match: ").append(match).append("\n");
                            builder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
                            FrameworkWrapper.logDebug(builder.toString());
                        }

                        // A missing match or a non-zero status reports failure with false, the
                        // same flag used for an OK result without data.
                        if (match == null || statusCode != 0) {
                            MultiplayerManager.fireOnStartTurnbasedGameFailure(backendId, false);
                            return;
                        }
                        // The new match is cached and mirrored before success fires, so the
                        // manager already holds the match when it hears the new id.
                        matchesById.put(match.getMatchId(), match);
                        createNativeMatch(match, false);
                        MultiplayerManager.fireOnStartTurnbasedGameSuccess(backendId,
                                match.getMatchId());
                    }
                });
            }
        } else if (requestCode == resumeRequestCode) {
            // As in the start branch, true marks a result other than OK and false marks an OK
            // result without usable data.
            if (response != Activity.RESULT_OK) {
                MultiplayerManager.fireOnResumeMatchFailure(backendId, true);
            } else if (data == null) {
                MultiplayerManager.fireOnResumeMatchFailure(backendId, false);
            } else {
                TurnBasedMatch match = data.getParcelableExtra("turn_based_match");
                if (match != null) {
                    matchesById.put(match.getMatchId(), match);
                    MultiplayerMatchStatus matchStatus = toMatchStatus(match.getStatus(),
                            match.getTurnStatus());
                    // A resumed match with UNKNOWN status is cached but fires no event at all.
                    if (matchStatus != MultiplayerMatchStatus.MATCH_STATUS_UNKNOWN) {
                        // Expired matches are built from current data and reported as a plain
                        // resume.
                        if (matchStatus == MultiplayerMatchStatus.MATCH_STATUS_EXPIRED) {
                            createNativeMatch(match, false);
                            MultiplayerManager.fireOnResumeMatchSuccess(backendId, match.getMatchId());
                        } else {
                            // Example: a match with no current data but with previous data is
                            // built from the previous data and reported as a rematch success; a
                            // match that has current data is a plain resume.
                            boolean usePreviousData = match.getData() == null
                                    && match.getPreviousMatchData() != null;
                            createNativeMatch(match, usePreviousData);
                            if (usePreviousData) {
                                MultiplayerManager.fireOnRequestRematchSuccess(backendId,
                                        match.getMatchId());
                            } else {
                                MultiplayerManager.fireOnResumeMatchSuccess(backendId, match.getMatchId());
                            }
                        }
                    }
                } else {
                    // An OK result whose "turn_based_match" extra holds no match counts as a
                    // failure with false.
                    MultiplayerManager.fireOnResumeMatchFailure(backendId, false);
                }
            }
        }
    }

    public void onClosedUI() {
        MultiplayerManager.fireOnCloseUI(backendId);
    }

    public void onPlayServicesWillStop() {
    }

    public void onSignInFailed() {
        if (debugLogging) {
            StringBuilder builder = new StringBuilder();
            builder.append("MultiplayerBackendGooglePlay(").append(backendId)
                    .append("): onSignInFailed()\n");
            builder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(builder.toString());
        }
        MultiplayerManager.fireOnLoginFailure(backendId);
    }

    public void onSignInSucceeded(GameHelper helper) {
        if (debugLogging) {
            StringBuilder builder = new StringBuilder();
            builder.append("MultiplayerBackendGooglePlay(").append(backendId)
                    .append("): onSignInSucceeded()\n");
            builder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(builder.toString());
        }
        // Login fails when the client is not connected or the current player is null.
        if (isConnected()) {
            // The guard keeps registration to once per instance even if sign-in succeeds again
            // later.
            if (!listenersRegistered) {
                matchUpdateListener = new OnTurnBasedMatchUpdateReceivedListener() {
                    public void onTurnBasedMatchRemoved(String matchIdentifier) {
                        if (debugLogging) {
                            StringBuilder builder = new StringBuilder();
                            builder.append("MultiplayerBackendGooglePlay(").append(backendId)
                                    .append("): onTurnBasedMatchRemoved()\n");
                            builder.append("    Match Identifier: ").append(matchIdentifier)
                                    .append("\n");
                            builder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
                            FrameworkWrapper.logDebug(builder.toString());
                        }
                        MultiplayerManager.fireOnMatchRemoved(backendId, matchIdentifier);
                    }

                    // A received match rebuilds the native match from current data before the
                    // manager hears its id; a null match is ignored and fires nothing.
                    public void onTurnBasedMatchReceived(TurnBasedMatch match) {
                        if (debugLogging) {
                            StringBuilder builder = new StringBuilder();
                            builder.append("MultiplayerBackendGooglePlay(").append(backendId)
                                    .append("): onTurnBasedMatchReceived()\n");
                            builder.append("    Match: ").append(match).append("\n");
                            builder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
                            FrameworkWrapper.logDebug(builder.toString());
                        }

                        if (match != null) {
                            createNativeMatch(match, false);
                            MultiplayerManager.fireOnMatchReceived(backendId, match.getMatchId());
                        }
                    }
                };
                Games.TurnBasedMultiplayer
                        .registerMatchUpdateListener(helper.b(), matchUpdateListener);
                invitationListener = new OnInvitationReceivedListener() {
                    public void onInvitationReceived(Invitation invitation) {
                        if (debugLogging) {
                            StringBuilder builder = new StringBuilder();
                            builder.append("MultiplayerBackendGooglePlay(").append(backendId)
                                    .append("): onInvitationReceived()\n");
                            builder.append("    Invitation: ").append(invitation).append("\n");
                            builder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
                            FrameworkWrapper.logDebug(builder.toString());
                        }

                        // Only an invitation with an inviter produces an event. The inviter is
                        // built with no match, so without a Player its manager id is the bare
                        // participant id.
                        if (invitation.getInviter() != null) {
                            String playerId = createNativePlayer(invitation.getInviter(), null);
                            if (playerId != null) {
                                MultiplayerManager.fireOnInvitationReceived(
                                        backendId, playerId);
                            }
                        }
                    }

                    public void onInvitationRemoved(String invitationIdentifier) {
                        if (debugLogging) {
                            StringBuilder builder = new StringBuilder();
                            builder.append("MultiplayerBackendGooglePlay(").append(backendId)
                                    .append("): onInvitationRemoved()\n");
                            builder.append("    Invitation Identifier: ")
                                    .append(invitationIdentifier).append("\n");
                            builder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
                            FrameworkWrapper.logDebug(builder.toString());
                        }
                        // The invitation id is passed through unchanged; no native object is
                        // removed here.
                        MultiplayerManager.fireOnInvitationRemoved(backendId, invitationIdentifier);
                    }
                };
                Games.Invitations.registerInvitationListener(helper.b(), invitationListener);
                listenersRegistered = true;
            }

            // The local player is registered with empty participant and match ids, and its player
            // id is reported as the login id.
            Player player = Games.Players.getCurrentPlayer(helper.b());
            if (player != null) {
                createNativePlayer(player, "", "");
                MultiplayerManager.fireOnLoginSuccess(backendId, player.getPlayerId());
                return;
            }
        }
        MultiplayerManager.fireOnLoginFailure(backendId);
    }

    public void onSignOut() {
        MultiplayerManager.fireOnLogoutSuccess(backendId);
    }

    public void requestAvatar(final String playerId, final String imageUrl, final boolean forceEncode) {
        if (debugLogging) {
            StringBuilder builder = new StringBuilder();
            builder.append("MultiplayerBackendGooglePlay(").append(backendId)
                    .append("): requestAvatar()\n");
            builder.append("    Player Identifier: ").append(playerId).append("\n");
            builder.append("    Image URL: ").append(imageUrl).append("\n");
            builder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(builder.toString());
        }

        // Loading starts on the UI thread, where the callback is also added to
        // pendingAvatarLoaders; the avatar reaches MultiplayerManager.createAvatar later through
        // AvatarLoadCallback, and this method fires no event itself.
        final Activity activity = FrameworkWrapper.getActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AvatarLoadCallback callback = new AvatarLoadCallback(backendId, playerId,
                        forceEncode);
                pendingAvatarLoaders.add(callback);
                ImageManager.create(activity).loadImage(callback, Uri.parse(imageUrl));
            }
        });
    }

    public void requestRematch(String matchId) {
        if (debugLogging) {
            StringBuilder builder = new StringBuilder();
            builder.append("MultiplayerBackendGooglePlay(").append(backendId)
                    .append("): requestRematch()\n");
            builder.append("    Match Identifier: ").append(matchId).append("\n");
            builder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(builder.toString());
        }
        // When not connected the rematch fails at once with the id of the old match.
        if (isConnected()) {
            PendingResult<InitiateMatchResult> pendingResult = Games.TurnBasedMultiplayer
                    .rematch(gameHelper.b(), matchId);
            pendingResult.setResultCallback(new ResultCallback<InitiateMatchResult>() {
                public void onResult(InitiateMatchResult result) {
                    int statusCode = result.getStatus().getStatusCode();
                    TurnBasedMatch match = result.getMatch();
                    if (debugLogging) {
                        StringBuilder builder = new StringBuilder();
                        builder.append("MultiplayerBackendGooglePlay(").append(backendId)
                                .append("): onTurnBasedMatchInitiated()\n");
                        builder.append("    Status Code: ").append(statusCode).append("\n");
                        builder.append("    Match: ").append(match).append("\n");
                        builder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
                        FrameworkWrapper.logDebug(builder.toString());
                    }
                    // Failure reports the id of the match that was asked for; success reports the
                    // id of the new match.
                    if (match == null || statusCode != 0) {
                        MultiplayerManager.fireOnRequestRematchFailure(backendId, matchId);
                        return;
                    }
                    matchesById.put(match.getMatchId(), match);
                    // The new match is built with usePreviousData true, so the manager receives
                    // its previous match data rather than its current data.
                    createNativeMatch(match, true);
                    MultiplayerManager.fireOnRequestRematchSuccess(backendId, match.getMatchId());
                }
            });
            return;
        }
        MultiplayerManager.fireOnRequestRematchFailure(backendId, matchId);
    }

    public void requestResumableMatches() {
        if (debugLogging) {
            StringBuilder builder = new StringBuilder();
            builder.append("MultiplayerBackendGooglePlay(").append(backendId)
                    .append("): requestTurnbasedMatches()\n");
            builder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(builder.toString());
        }

        if (isConnected()) {
            // Asks for matches in the my-turn and invited turn statuses.
            PendingResult<LoadMatchesResult> pendingResult = Games.TurnBasedMultiplayer
                    .loadMatchesByStatus(gameHelper.b(), new int[]{TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN,
                            TurnBasedMatch.MATCH_TURN_STATUS_INVITED});
            pendingResult.setResultCallback(new ResultCallback<LoadMatchesResult>() {
                public void onResult(LoadMatchesResult result) {
                    int statusCode = result.getStatus().getStatusCode();
                    LoadMatchesResponse response = result.getMatches();
                    if (debugLogging) {
                        StringBuilder builder = new StringBuilder();
                        builder.append("MultiplayerBackendGooglePlay(").append(backendId)
                                .append("): onTurnBasedMatchesLoaded()\n");
                        builder.append("    Status Code: ").append(statusCode).append("\n");
                        builder.append("    Response: ").append(response).append("\n");
                        builder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
                        FrameworkWrapper.logDebug(builder.toString());
                    }
                    if (statusCode != 0) {
                        MultiplayerManager.fireOnRequestResumableMatchesFailure(backendId);
                    } else {
                        // Invitations only add to the count; no native objects are built for them.
                        // Example: 2 invitations and 3 my-turn matches give a count of 5.
                        InvitationBuffer invitationBuffer = response.getInvitations();
                        int totalMatchesCount = invitationBuffer.getCount();
                        // The invitation buffer is released right after counting, since nothing
                        // else is read from it.
                        invitationBuffer.release();

                        TurnBasedMatchBuffer turnbasedMatchBuffer = response.getMyTurnMatches();
                        totalMatchesCount += turnbasedMatchBuffer.getCount();
                        for (int i = 0; i < turnbasedMatchBuffer.getCount(); i++) {
                            TurnBasedMatch match = turnbasedMatchBuffer.get(i);
                            if (match != null) {
                                if (debugLogging) {
                                    StringBuilder builder = new StringBuilder();
                                    builder.append("MultiplayerBackendGooglePlay(")
                                            .append(backendId).append("): Received Match(#")
                                            .append(i).append("\n");
                                    builder.append("    Match Identifier: ")
                                            .append(match.getMatchId());
                                    Iterator<Participant> participantIterator = match.getParticipants()
                                            .iterator();
                                    while (participantIterator.hasNext()) {
                                        Participant participant = participantIterator.next();
                                        builder.append("\n   Participant Identifier: ")
                                                .append(participant.getParticipantId());
                                        builder.append("\n   Participant Status: ")
                                                .append(participant.getStatus());
                                    }
                                    FrameworkWrapper.logDebug(builder.toString());
                                }
                                // A frozen copy stays readable after the buffer is released.
                                match = match.freeze();
                                matchesById.put(match.getMatchId(), match);
                                createNativeMatch(match, false);
                            }
                        }
                        // Released after the loop; the frozen copies stay in matchesById and with
                        // the manager.
                        turnbasedMatchBuffer.release();
                        // getPendingMatch also builds any pending match from the helper, but that
                        // match is not added to totalMatchesCount.
                        getPendingMatch();
                        MultiplayerManager.fireOnRequestResumableMatchesSuccess(backendId,
                                totalMatchesCount);
                    }
                }
            });
            return;
        }
        MultiplayerManager.fireOnRequestResumableMatchesFailure(backendId);
    }

    public void sendTurnData(final String matchId, String participantId, byte[] turnData) {
        if (debugLogging) {
            StringBuilder builder = new StringBuilder();
            builder.append("MultiplayerBackendGooglePlay(").append(backendId)
                    .append("): sendTurnData()\n");
            builder.append("    Match Identifier: ").append(matchId).append("\n");
            builder.append("    Participant Identifier: ").append(participantId).append("\n");
            builder.append("    Data Size: ").append(turnData.length).append("\n");
            builder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(builder.toString());
        }
        if (isConnected()) {
            TurnBasedMatch match = matchesById.get(matchId);
            if (match != null) {
                // Only an active match takes a turn; the branch after this block handles other
                // statuses.
                if (match.getStatus() == TurnBasedMatch.MATCH_STATUS_ACTIVE) {
                    String nextParticipantId;
                    // A null or empty participantId lets getNextParticipantId choose, which may
                    // give null; a given id has its match id prefix removed, e.g. "m1p_3" in match
                    // "m1" becomes "p_3".
                    if (participantId == null || participantId.length() == 0) {
                        nextParticipantId = getNextParticipantId(matchId);
                    } else {
                        nextParticipantId = participantId.replace(matchId, "");
                    }
                    try {
                        Games.TurnBasedMultiplayer.takeTurn(gameHelper.b(), matchId, turnData,
                                nextParticipantId)
                                .setResultCallback(new ResultCallback<UpdateMatchResult>() {
                                    public void onResult(UpdateMatchResult result) {
                                        int statusCode = result.getStatus().getStatusCode();
                                        TurnBasedMatch match = result.getMatch();
                                        if (debugLogging) {
                                            StringBuilder builder = new StringBuilder();
                                            builder.append("MultiplayerBackendGooglePlay(")
                                                    .append(backendId).append("): onTurnBasedMatchUpdated()\n");
                                            builder.append("    Status Code: ").append(statusCode)
                                                    .append("\n");
                                            builder.append("    Match: ").append(match)
                                                    .append("\n");
                                            builder.append("    Thread: ")
                                                    .append(FrameworkWrapper.getThreadInfo());
                                            FrameworkWrapper.logDebug(builder.toString());
                                        }
                                        // Status 5 is accepted as success alongside 0; on success
                                        // the returned match, when present, refreshes the native
                                        // match before the event fires.
                                        if (statusCode == 0 || statusCode == 5) {
                                            if (match != null) {
                                                createNativeMatch(match, false);
                                            }
                                            MultiplayerManager.fireOnSendTurndataSuccess(backendId,
                                                    matchId);
                                            return;
                                        }
                                        MultiplayerManager.fireOnSendTurndataFailure(backendId,
                                                matchId);
                                    }
                                });
                        return;
                    } catch (Exception e) {
                        MultiplayerManager.fireOnSendTurndataFailure(backendId, matchId);
                        return;
                    }
                }
                // A cached match that is not active cannot take a turn, so it is handed to
                // finishTurnBasedGame with no data and no results. That call fires finish-match
                // events, not send-turndata events.
                finishTurnBasedGame(matchId, null, null);
                return;
            }
            MultiplayerManager.fireOnSendTurndataFailure(backendId, matchId);
            return;
        }
        MultiplayerManager.fireOnSendTurndataFailure(backendId, matchId);
    }

    public void startTurnBasedGame(boolean showAutoMatch, int minPlayers, int maxPlayers,
            long exclusiveBitMask, int variant) {
        if (debugLogging) {
            StringBuilder builder = new StringBuilder();
            builder.append("MultiplayerBackendGooglePlay(").append(backendId)
                    .append("): startTurnBasedGame()\n");
            builder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(builder.toString());
        }
        // Nothing is queued when not connected, so the queues only grow when an opponent picker is
        // actually launched.
        if (isConnected()) {
            pendingExclusiveBitMasks.add(Long.valueOf(exclusiveBitMask));
            // Variant 0 is queued as -1, the same value onActivityResult uses when the variant
            // queue is empty.
            if (variant == 0) {
                pendingVariants.add(Integer.valueOf(-1));
            } else {
                pendingVariants.add(Integer.valueOf(variant));
            }
            Intent i = Games.TurnBasedMultiplayer.getSelectOpponentsIntent(gameHelper.b(),
                    minPlayers, maxPlayers, showAutoMatch);
            // The chosen opponents return through onActivityResult under
            // selectOpponentsRequestCode, which takes the queued bitmask and variant from the
            // front of the queues.
            getActivity().startActivityForResult(i, selectOpponentsRequestCode);
            return;
        }
        MultiplayerManager.fireOnStartTurnbasedGameFailure(backendId, false);
    }

}
