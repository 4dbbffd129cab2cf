// Stand-in for Google Play Games' new match configuration.
package com.google.android.gms.games.multiplayer.turnbased;

import android.os.Bundle;

import java.util.ArrayList;

public class TurnBasedMatchConfig {

    public static class Builder {
        private final ArrayList<String> invitedPlayers = new ArrayList<String>();
        private Bundle autoMatchCriteria;
        private int variant = -1;

        public Builder addInvitedPlayers(ArrayList<String> playerIds) {
            if (playerIds != null) {
                invitedPlayers.addAll(playerIds);
            }
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle criteria) {
            autoMatchCriteria = criteria;
            return this;
        }

        public Builder setVariant(int variant) {
            // Any value is stored here. The library's builder accepts only -1 or a positive
            // variant and throws IllegalArgumentException otherwise.
            this.variant = variant;
            return this;
        }

        public TurnBasedMatchConfig build() {
            return new TurnBasedMatchConfig(this);
        }
    }

    final ArrayList<String> invitedPlayers;
    final Bundle autoMatchCriteria;
    final int variant;

    private TurnBasedMatchConfig(Builder builder) {
        invitedPlayers = builder.invitedPlayers;
        autoMatchCriteria = builder.autoMatchCriteria;
        variant = builder.variant;
    }

    public static Builder builder() {
        return new Builder();
    }
}
