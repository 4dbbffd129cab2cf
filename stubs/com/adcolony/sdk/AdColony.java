// Stand-in for the AdColony SDK: shows no ads. The zones given to configure() are known and fill
// every request; others do not. Outcomes are posted to the main looper, as a network answer would be.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdColony {

    private static final HashMap<String, AdColonyZone> zones = new HashMap<String, AdColonyZone>();
    private static final List<AdColonyInterstitial> filled = new ArrayList<AdColonyInterstitial>();
    private static boolean configured;
    private static int configureCalls;
    static AdColonyRewardListener rewardListener;

    /**
     * The options argument is ignored here, unlike the SDK, which takes its app options from it.
     */
    public static boolean configure(Activity activity, Object options, String appId, String... zoneIds) {
        configured = activity != null && appId != null;
        configureCalls++;
        for (String zoneId : zoneIds) {
            if (!zones.containsKey(zoneId)) {
                zones.put(zoneId, new AdColonyZone(zoneId));
            }
        }
        return configured;
    }

    public static void setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
    }

    /** The zone, if configure() was given it; null otherwise. */
    public static AdColonyZone getZone(String zoneId) {
        return zones.get(zoneId);
    }

    public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener) {
        if (!configured) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                AdColonyZone zone = zones.get(zoneId);
                if (zone == null) {
                    listener.onRequestNotFilled(new AdColonyZone(zoneId));
                } else {
                    AdColonyInterstitial ad = new AdColonyInterstitial(zone, listener);
                    filled.add(ad);
                    listener.onRequestFilled(ad);
                }
            }
        });
        return true;
    }

    public static String getSDKVersion() {
        // A fixed string here, where the SDK returns its version number.
        return "stand-in";
    }

    /** How often configure() was called in this process. */
    public static int getConfigureCalls() {
        return configureCalls;
    }

    /** Lets every filled ad of the zone expire, as time passing would. */
    public static void expireInterstitials(String zoneId) {
        for (AdColonyInterstitial ad : new ArrayList<AdColonyInterstitial>(filled)) {
            if (ad.zone.getZoneID().equals(zoneId)) {
                filled.remove(ad);
                ad.expire();
            }
        }
    }

    static void shown(AdColonyInterstitial ad) {
        filled.remove(ad);
    }
}
