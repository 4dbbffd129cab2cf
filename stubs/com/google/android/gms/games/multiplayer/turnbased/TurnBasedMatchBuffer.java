// Stand-in for Google Play Games' match buffer: its matches are read through it until it is released.
package com.google.android.gms.games.multiplayer.turnbased;

import java.util.ArrayList;
import java.util.List;

public class TurnBasedMatchBuffer {

    private final List<TurnBasedMatch> matches = new ArrayList<TurnBasedMatch>();
    boolean released;

    TurnBasedMatchBuffer(List<TurnBasedMatch> matches) {
        for (TurnBasedMatch match : matches) {
            this.matches.add(match.copy(this));
        }
    }

    public int getCount() {
        return matches.size();
    }

    public TurnBasedMatch get(int index) {
        return matches.get(index);
    }

    public void release() {
        released = true;
        matches.clear();
    }
}
