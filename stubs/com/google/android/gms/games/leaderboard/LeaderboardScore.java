// Stand-in for Google Play Games' leaderboard entry.
package com.google.android.gms.games.leaderboard;

import android.net.Uri;

import com.google.android.gms.games.Player;

public class LeaderboardScore {

    private final Player holder;
    private final long rawScore;

    public LeaderboardScore(Player holder, long rawScore) {
        this.holder = holder;
        this.rawScore = rawScore;
    }

    public Player getScoreHolder() {
        return holder;
    }

    /** The holder's icon; the in-memory service has none. */
    public Uri getScoreHolderIconImageUri() {
        return null;
    }

    public long getRawScore() {
        return rawScore;
    }
}
