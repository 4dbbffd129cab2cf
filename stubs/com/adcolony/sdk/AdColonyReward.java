// Stand-in for the AdColony SDK's reward: the zone and the amount earned.
package com.adcolony.sdk;

/**
 * No reward name or success flag here, unlike the SDK's AdColonyReward.
 */
public class AdColonyReward {

    private final String zoneId;
    private final int amount;

    AdColonyReward(String zoneId, int amount) {
        this.zoneId = zoneId;
        this.amount = amount;
    }

    public String getZoneID() {
        return zoneId;
    }

    /** The amount earned. */
    public int a() {
        return amount;
    }
}
