// Stand-in for Google Play Games' turn-based match: a snapshot of the match as one player sees it.
// One read through a match buffer can be read only until the buffer is released; freeze() makes a
// copy of its own.
package com.google.android.gms.games.multiplayer.turnbased;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's TurnBasedMatch is an interface. Here it is a class that only this package can
 * construct.
 */
public class TurnBasedMatch implements Parcelable {

    public static final int MATCH_STATUS_AUTO_MATCHING = 0;
    public static final int MATCH_STATUS_ACTIVE = 1;
    public static final int MATCH_STATUS_COMPLETE = 2;
    public static final int MATCH_STATUS_EXPIRED = 3;
    public static final int MATCH_STATUS_CANCELED = 4;
    public static final int MATCH_TURN_STATUS_INVITED = 0;
    public static final int MATCH_TURN_STATUS_MY_TURN = 1;
    public static final int MATCH_TURN_STATUS_THEIR_TURN = 2;
    public static final int MATCH_TURN_STATUS_COMPLETE = 3;

    private final String matchId;
    private final ArrayList<Participant> participants;
    private final int status;
    private final int turnStatus;
    private final String pendingParticipantId;
    private final byte[] data;
    private final byte[] previousData;
    private final int availableAutoMatchSlots;
    private final int variant;
    private final boolean canRematch;
    /** The buffer this match is read through; null for a match of its own. */
    private TurnBasedMatchBuffer buffer;

    TurnBasedMatch(String matchId, List<Participant> participants, int status, int turnStatus, String pendingParticipantId,
            byte[] data, byte[] previousData, int availableAutoMatchSlots, int variant, boolean canRematch) {
        this.matchId = matchId;
        this.participants = new ArrayList<Participant>(participants);
        this.status = status;
        this.turnStatus = turnStatus;
        this.pendingParticipantId = pendingParticipantId;
        this.data = data;
        this.previousData = previousData;
        this.availableAutoMatchSlots = availableAutoMatchSlots;
        this.variant = variant;
        this.canRematch = canRematch;
    }

    public String getMatchId() {
        return read(matchId);
    }

    public ArrayList<Participant> getParticipants() {
        return new ArrayList<Participant>(read(participants));
    }

    public ArrayList<String> getParticipantIds() {
        ArrayList<String> ids = new ArrayList<String>();
        for (Participant participant : read(participants)) {
            ids.add(participant.getParticipantId());
        }
        return ids;
    }

    /** The participant with the id, or null. */
    public Participant getParticipant(String participantId) {
        for (Participant participant : read(participants)) {
            if (participant.getParticipantId().equals(participantId)) {
                return participant;
            }
        }
        return null;
    }

    public int getStatus() {
        return read(status);
    }

    public int getTurnStatus() {
        return read(turnStatus);
    }

    public String getPendingParticipantId() {
        return read(pendingParticipantId);
    }

    public byte[] getData() {
        return read(data);
    }

    public byte[] getPreviousMatchData() {
        return read(previousData);
    }

    public int getAvailableAutoMatchSlots() {
        return read(availableAutoMatchSlots);
    }

    /** The game's variant of the match, -1 for none. */
    public int getVariant() {
        return read(variant);
    }

    public boolean canRematch() {
        return read(canRematch);
    }

    /** A copy of its own, readable after its buffer is released. */
    public TurnBasedMatch freeze() {
        return read(this).copy(null);
    }

    /** A copy read through the buffer, or of its own with null. */
    TurnBasedMatch copy(TurnBasedMatchBuffer buffer) {
        TurnBasedMatch copy = new TurnBasedMatch(matchId, participants, status, turnStatus, pendingParticipantId, data, previousData,
                availableAutoMatchSlots, variant, canRematch);
        copy.buffer = buffer;
        return copy;
    }

    /** The value, unless the match is read through a released buffer. */
    private <T> T read(T value) {
        if (buffer != null && buffer.released) {
            throw new IllegalStateException("the match buffer was released");
        }
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Only the match id goes into the parcel, unlike the library's match, which parcels all
        // its fields. There is no CREATOR either, so a match cannot be rebuilt from the parcel.
        parcel.writeString(matchId);
    }

    @Override
    public String toString() {
        return "TurnBasedMatch(" + matchId + ", status " + status + ", turn status " + turnStatus + ", pending " + pendingParticipantId + ")";
    }
}
