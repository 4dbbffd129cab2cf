// Stand-in for Google Play Games, with a small in-memory service behind its clients: the
// achievements and leaderboards that a test or the example defines, and each player's
// achievement state and best scores. Players act through the accounts they signed in with.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.HashMap;

public class Games {

    static final class AchievementDefinition {
        final String id;
        final String name;
        final int type;
        final int totalSteps;

        AchievementDefinition(String id, String name, int type, int totalSteps) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.totalSteps = totalSteps;
        }
    }

    static final HashMap<String, AchievementDefinition> achievements = new HashMap<String, AchievementDefinition>();
    /** Steps reached, by player and achievement. */
    static final HashMap<String, HashMap<String, Integer>> achievementSteps = new HashMap<String, HashMap<String, Integer>>();
    /** Achievements unlocked, by player and achievement. */
    static final HashMap<String, HashMap<String, Boolean>> achievementsUnlocked = new HashMap<String, HashMap<String, Boolean>>();
    /** Best scores, by leaderboard and player. */
    static final HashMap<String, HashMap<String, Long>> bestScores = new HashMap<String, HashMap<String, Long>>();
    static final HashMap<String, Player> players = new HashMap<String, Player>();
    static boolean networkAvailable = true;

    public static final Players Players = new Players();
    public static final com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer TurnBasedMultiplayer = new com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer();
    public static final com.google.android.gms.games.multiplayer.Invitations Invitations = new com.google.android.gms.games.multiplayer.Invitations();

    /** Defines an achievement: type 0 standard, 1 incremental with its total steps. */
    public static void defineAchievement(String id, String name, int type, int totalSteps) {
        achievements.put(id, new AchievementDefinition(id, name, type, totalSteps));
    }

    /** Without the network, achievement loads fail. */
    public static void setNetworkAvailable(boolean available) {
        networkAvailable = available;
    }

    public static void defineLeaderboard(String id) {
        if (!bestScores.containsKey(id)) {
            bestScores.put(id, new HashMap<String, Long>());
        }
    }

    /** A player known to the service by id, or null. */
    public static Player findPlayer(String playerId) {
        return players.get(playerId);
    }

    static Player player(GoogleSignInAccount account) {
        Player player = new Player(account.getId(), account.getDisplayName());
        players.put(player.getPlayerId(), player);
        return player;
    }

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient(player(account));
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient(player(account));
    }

    public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
        return new PlayersClient(player(account));
    }
}
