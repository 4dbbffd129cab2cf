// Stand-in for Google Play Games' leaderboards client: keeps each player's best score per
// leaderboard in the in-memory service (Games) and answers them best first.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaderboardsClient {

    public static final String SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";
    public static final String SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";
    /** The collection of the player's friends; here the player alone. */
    static final int COLLECTION_FRIENDS = 3;

    public static class LeaderboardScores {
        private final LeaderboardScoreBuffer scores;

        LeaderboardScores(LeaderboardScoreBuffer scores) {
            this.scores = scores;
        }

        public LeaderboardScoreBuffer getScores() {
            return scores;
        }

        public void release() {
            scores.release();
        }
    }

    private final Player player;

    LeaderboardsClient(Player player) {
        this.player = player;
    }

    /** Up to maxResults entries of the collection, best first, around the player's own entry when he has one; an unknown leaderboard fails. */
    public Task<AnnotatedData<LeaderboardScores>> loadPlayerCenteredScores(String leaderboardId, int timeSpan, int collection, int maxResults) {
        // The time span is ignored: each player has one best score, whereas Play Games keeps
        // separate daily, weekly and all-time boards.
        HashMap<String, Long> best = Games.bestScores.get(leaderboardId);
        if (best == null) {
            return new Task<AnnotatedData<LeaderboardScores>>(null, new IllegalArgumentException("unknown leaderboard " + leaderboardId));
        }
        List<LeaderboardScore> scores = new ArrayList<LeaderboardScore>();
        for (Map.Entry<String, Long> entry : best.entrySet()) {
            if (collection != COLLECTION_FRIENDS || entry.getKey().equals(player.getPlayerId())) {
                scores.add(new LeaderboardScore(Games.players.get(entry.getKey()), entry.getValue()));
            }
        }
        scores.sort((first, second) -> Long.compare(second.getRawScore(), first.getRawScore()));
        int start = 0;
        for (int i = 0; i < scores.size(); i++) {
            if (scores.get(i).getScoreHolder().getPlayerId().equals(player.getPlayerId())) {
                start = Math.max(0, Math.min(i - maxResults / 2, scores.size() - maxResults));
            }
        }
        LeaderboardScoreBuffer buffer = new LeaderboardScoreBuffer(scores.subList(start, Math.min(start + maxResults, scores.size())));
        return new Task<AnnotatedData<LeaderboardScores>>(new AnnotatedData<LeaderboardScores>(new LeaderboardScores(buffer)), null);
    }

    public void submitScore(String leaderboardId, long score) {
        HashMap<String, Long> best = Games.bestScores.get(leaderboardId);
        if (best != null && (!best.containsKey(player.getPlayerId()) || best.get(player.getPlayerId()) < score)) {
            best.put(player.getPlayerId(), score);
        }
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return new Task<Intent>(new Intent(SHOW_LEADERBOARDS), null);
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return new Task<Intent>(new Intent(SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId), null);
    }
}
