// Stand-in for the AdColony SDK's filled interstitial: show() opens and closes it at once and hands
// a rewarded zone's reward to the reward listener.
package com.adcolony.sdk;

public class AdColonyInterstitial {

    final AdColonyZone zone;
    private final AdColonyInterstitialListener listener;
    private boolean expired;
    private boolean shown;

    AdColonyInterstitial(AdColonyZone zone, AdColonyInterstitialListener listener) {
        this.zone = zone;
        this.listener = listener;
    }

    /**
     * Opens, rewards and closes synchronously here; the SDK plays the ad and calls back later.
     */
    public boolean show() {
        if (expired || shown) {
            return false;
        }
        shown = true;
        AdColony.shown(this);
        listener.onOpened(this);
        if (zone.a() > 0 && AdColony.rewardListener != null) {
            AdColony.rewardListener.onReward(new AdColonyReward(zone.getZoneID(), zone.a()));
        }
        listener.onClosed(this);
        return true;
    }

    void expire() {
        expired = true;
        listener.onExpiring(this);
    }
}
