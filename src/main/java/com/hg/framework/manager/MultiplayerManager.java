/*
 * Static relay from multiplayer backends to a single game listener: each method forwards its
 * arguments unchanged, tagged with the backend identifier. Three create methods hand over data
 * (avatars, participants, matches), and the fire methods report outcomes, most as success and
 * failure pairs for one backend call. Everything is dropped while the listener is null, so events
 * sent before setListener are not queued.
 */
package com.hg.framework.manager;

/**
 * Passes the multiplayer backends' events, and the players, matches and avatars they create, on
 * to the game's listener.
 */
public class MultiplayerManager {

	/**
	 * Each method has an empty default, so a game listener overrides only the events it handles
	 * and the rest are silently lost.
	 */
	public interface Listener {
		default void createAvatar(String backendIdentifier, String playerId, byte[] imageData) {}

		default void createMultiplayerParticipant(String backendIdentifier, String matchId, String playerId, String participantId, String playerName, String avatarUrl) {}

		default void createTurnbasedMatch(String backendIdentifier, String matchId, String[] participantIds, int currentParticipantPosition, MultiplayerTypes.MultiplayerMatchStatus status, byte[] matchData, boolean fromPreviousData) {}

		default void onLoginSuccess(String backendIdentifier, String playerId) {}

		default void onLoginFailure(String backendIdentifier) {}

		default void onLogoutSuccess(String backendIdentifier) {}

		default void onCloseUI(String backendIdentifier) {}

		default void onStartTurnbasedGameSuccess(String backendIdentifier, String matchId) {}

		default void onStartTurnbasedGameFailure(String backendIdentifier, boolean canceled) {}

		default void onResumeMatchSuccess(String backendIdentifier, String matchId) {}

		default void onResumeMatchFailure(String backendIdentifier, boolean canceled) {}

		default void onSendTurndataSuccess(String backendIdentifier, String matchId) {}

		default void onSendTurndataFailure(String backendIdentifier, String matchId) {}

		default void onFinishMatchSuccess(String backendIdentifier, String matchId) {}

		default void onFinishMatchFailure(String backendIdentifier, String matchId) {}

		default void onLeaveMatchSuccess(String backendIdentifier, String matchId) {}

		default void onLeaveMatchFailure(String backendIdentifier, String matchId) {}

		default void onCancelMatchSuccess(String backendIdentifier, String matchId) {}

		default void onCancelMatchFailure(String backendIdentifier, String matchId) {}

		default void onRequestRematchSuccess(String backendIdentifier, String matchId) {}

		default void onRequestRematchFailure(String backendIdentifier, String matchId) {}

		default void onRequestResumableMatchesSuccess(String backendIdentifier, int matchCount) {}

		default void onRequestResumableMatchesFailure(String backendIdentifier) {}

		default void onMatchReceived(String backendIdentifier, String matchId) {}

		default void onMatchRemoved(String backendIdentifier, String matchId) {}

		default void onInvitationReceived(String backendIdentifier, String inviterPlayerId) {}

		default void onInvitationRemoved(String backendIdentifier, String invitationId) {}
	}

	/**
	 * One listener at a time: setListener replaces the previous one, and null turns all delivery
	 * off.
	 */
	private static Listener listener;

	public static void setListener(Listener listener) {
		MultiplayerManager.listener = listener;
	}

	/**
	 * Backends call the three create methods to hand over data; the listener decides what to build
	 * from it.
	 */
	public static void createAvatar(String backendIdentifier, String playerId, byte[] imageData) {
		// Taking the field into a local once means a setListener(null) from another thread after
		// the check cannot turn the call into a NullPointerException; every method below repeats
		// this.
		Listener current = listener;
		if (current != null) {
			// imageData is passed on as the same array reference, not copied here.
			current.createAvatar(backendIdentifier, playerId, imageData);
		}
	}

	/**
	 * All six strings are forwarded as given, nulls included; nothing here checks them.
	 */
	public static void createMultiplayerParticipant(String backendIdentifier, String matchId, String playerId, String participantId, String playerName, String avatarUrl) {
		Listener current = listener;
		if (current != null) {
			current.createMultiplayerParticipant(backendIdentifier, matchId, playerId, participantId, playerName, avatarUrl);
		}
	}

	/**
	 * currentParticipantPosition is not checked against participantIds.length here, and matchData,
	 * like imageData, is passed by reference.
	 */
	public static void createTurnbasedMatch(String backendIdentifier, String matchId, String[] participantIds, int currentParticipantPosition, MultiplayerTypes.MultiplayerMatchStatus status, byte[] matchData, boolean fromPreviousData) {
		Listener current = listener;
		if (current != null) {
			current.createTurnbasedMatch(backendIdentifier, matchId, participantIds, currentParticipantPosition, status, matchData, fromPreviousData);
		}
	}

	/**
	 * Login success is the only login event carrying a player id; failure and logout carry only
	 * the backend identifier.
	 */
	public static void fireOnLoginSuccess(String backendIdentifier, String playerId) {
		Listener current = listener;
		if (current != null) {
			current.onLoginSuccess(backendIdentifier, playerId);
		}
	}

	public static void fireOnLoginFailure(String backendIdentifier) {
		Listener current = listener;
		if (current != null) {
			current.onLoginFailure(backendIdentifier);
		}
	}

	public static void fireOnLogoutSuccess(String backendIdentifier) {
		Listener current = listener;
		if (current != null) {
			current.onLogoutSuccess(backendIdentifier);
		}
	}

	/**
	 * With only the backend identifier, the listener cannot tell from this call which screen was
	 * closed.
	 */
	public static void fireOnCloseUI(String backendIdentifier) {
		Listener current = listener;
		if (current != null) {
			current.onCloseUI(backendIdentifier);
		}
	}

	public static void fireOnStartTurnbasedGameSuccess(String backendIdentifier, String matchId) {
		Listener current = listener;
		if (current != null) {
			current.onStartTurnbasedGameSuccess(backendIdentifier, matchId);
		}
	}

	/**
	 * Unlike the match-level failures below, start and resume failures carry a canceled flag and
	 * no match id.
	 */
	public static void fireOnStartTurnbasedGameFailure(String backendIdentifier, boolean canceled) {
		Listener current = listener;
		if (current != null) {
			current.onStartTurnbasedGameFailure(backendIdentifier, canceled);
		}
	}

	public static void fireOnResumeMatchSuccess(String backendIdentifier, String matchId) {
		Listener current = listener;
		if (current != null) {
			current.onResumeMatchSuccess(backendIdentifier, matchId);
		}
	}

	/**
	 * Mirrors fireOnStartTurnbasedGameFailure, with the canceled flag passed through unchanged.
	 */
	public static void fireOnResumeMatchFailure(String backendIdentifier, boolean canceled) {
		Listener current = listener;
		if (current != null) {
			current.onResumeMatchFailure(backendIdentifier, canceled);
		}
	}

	/**
	 * From here to the rematch pair, success and failure both carry matchId, so the listener can
	 * pair each outcome with the match it named.
	 */
	public static void fireOnSendTurndataSuccess(String backendIdentifier, String matchId) {
		Listener current = listener;
		if (current != null) {
			current.onSendTurndataSuccess(backendIdentifier, matchId);
		}
	}

	public static void fireOnSendTurndataFailure(String backendIdentifier, String matchId) {
		Listener current = listener;
		if (current != null) {
			current.onSendTurndataFailure(backendIdentifier, matchId);
		}
	}

	/**
	 * Finish, leave and cancel each have their own success and failure event, so the listener
	 * always learns which action a result answers.
	 */
	public static void fireOnFinishMatchSuccess(String backendIdentifier, String matchId) {
		Listener current = listener;
		if (current != null) {
			current.onFinishMatchSuccess(backendIdentifier, matchId);
		}
	}

	public static void fireOnFinishMatchFailure(String backendIdentifier, String matchId) {
		Listener current = listener;
		if (current != null) {
			current.onFinishMatchFailure(backendIdentifier, matchId);
		}
	}

	public static void fireOnLeaveMatchSuccess(String backendIdentifier, String matchId) {
		Listener current = listener;
		if (current != null) {
			current.onLeaveMatchSuccess(backendIdentifier, matchId);
		}
	}

	public static void fireOnLeaveMatchFailure(String backendIdentifier, String matchId) {
		Listener current = listener;
		if (current != null) {
			current.onLeaveMatchFailure(backendIdentifier, matchId);
		}
	}

	public static void fireOnCancelMatchSuccess(String backendIdentifier, String matchId) {
		Listener current = listener;
		if (current != null) {
			current.onCancelMatchSuccess(backendIdentifier, matchId);
		}
	}

	public static void fireOnCancelMatchFailure(String backendIdentifier, String matchId) {
		Listener current = listener;
		if (current != null) {
			current.onCancelMatchFailure(backendIdentifier, matchId);
		}
	}

	public static void fireOnRequestRematchSuccess(String backendIdentifier, String matchId) {
		Listener current = listener;
		if (current != null) {
			current.onRequestRematchSuccess(backendIdentifier, matchId);
		}
	}

	public static void fireOnRequestRematchFailure(String backendIdentifier, String matchId) {
		Listener current = listener;
		if (current != null) {
			current.onRequestRematchFailure(backendIdentifier, matchId);
		}
	}

	/**
	 * matchCount is forwarded as a plain int with no range check here; failure carries no count at
	 * all.
	 */
	public static void fireOnRequestResumableMatchesSuccess(String backendIdentifier, int matchCount) {
		Listener current = listener;
		if (current != null) {
			current.onRequestResumableMatchesSuccess(backendIdentifier, matchCount);
		}
	}

	public static void fireOnRequestResumableMatchesFailure(String backendIdentifier) {
		Listener current = listener;
		if (current != null) {
			current.onRequestResumableMatchesFailure(backendIdentifier);
		}
	}

	/**
	 * Received and removed match events both key on matchId, so the listener can pair an arrival
	 * with a later removal.
	 */
	public static void fireOnMatchReceived(String backendIdentifier, String matchId) {
		Listener current = listener;
		if (current != null) {
			current.onMatchReceived(backendIdentifier, matchId);
		}
	}

	public static void fireOnMatchRemoved(String backendIdentifier, String matchId) {
		Listener current = listener;
		if (current != null) {
			current.onMatchRemoved(backendIdentifier, matchId);
		}
	}

	/**
	 * The received event takes an inviter player id but the removed event an invitation id, so the
	 * two are not keyed by the same value here.
	 */
	public static void fireOnInvitationReceived(String backendIdentifier, String inviterPlayerId) {
		Listener current = listener;
		if (current != null) {
			current.onInvitationReceived(backendIdentifier, inviterPlayerId);
		}
	}

	public static void fireOnInvitationRemoved(String backendIdentifier, String invitationId) {
		Listener current = listener;
		if (current != null) {
			current.onInvitationRemoved(backendIdentifier, invitationId);
		}
	}

}
