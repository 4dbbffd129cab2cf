// Stand-in for the AdColony SDK's zone: its reward amount per view is set by a test's or the
// example's call (0, no reward, until then).
package com.adcolony.sdk;

public class AdColonyZone {

    private final String zoneId;
    private int rewardAmount;

    AdColonyZone(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneID() {
        return zoneId;
    }

    /** The reward amount per view. */
    public int a() {
        return rewardAmount;
    }

    public void setRewardAmount(int rewardAmount) {
        this.rewardAmount = rewardAmount;
    }
}
