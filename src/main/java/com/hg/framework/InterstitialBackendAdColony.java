/*
 * Wraps the AdColony SDK as one interstitial backend per zone, with static state shared by all
 * instances. Each constructor adds its zone to a shared list and index. The first successful
 * init() configures the SDK once with every zone gathered so far and installs one reward listener
 * that routes rewards back to the owning instance by zone. A request hands the per-instance
 * listener to the SDK, which stores a filled ad in the ad field or reports failure; showing
 * consumes that ad, and expiry or disposal drops it.
 */
package com.hg.framework;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.hg.framework.manager.AbstractInterstitialBackend;
import com.hg.framework.manager.InterstitialManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InterstitialBackendAdColony extends AbstractInterstitialBackend {
	
	/**
	 * Guards the one-time SDK setup across all instances; set only after configure and
	 * setRewardListener have both returned without throwing.
	 */
	private static boolean initialized;
	
	/**
	 * Filled by constructors; only zones added before the first successful init() are handed to
	 * AdColony.configure, so every instance should be built before any init().
	 */
	private static List<String> zoneIds = new ArrayList<String>();
	/**
	 * A second instance with the same zone replaces the first here, so rewards for that zone reach
	 * only the latest one.
	 */
	private static HashMap<String, InterstitialBackendAdColony> instancesByZone = new HashMap<String, InterstitialBackendAdColony>();
	
	// Shared by all instances; rewards are routed to the instance owning the zone
	private static AdColonyRewardListener rewardListener = new AdColonyRewardListener() {
		@Override
		public void onReward(AdColonyReward reward) {
			String zoneId = reward.getZoneID();
			InterstitialBackendAdColony instance = instancesByZone.get(zoneId);
			// Rewards for a zone that no instance registered are dropped.
			if (instance == null) {
				return;
			}
			if (instance.debugLogs) {
				StringBuilder buffer = new StringBuilder();
				buffer.append("InterstitialBackendAdColony").append("(").append(instance.instanceName).append("): onReward()\n");
				buffer.append("    Reward: ").append(reward.a()).append("\n");
				buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
				FrameworkWrapper.logDebug(buffer.toString());
			}
			InterstitialManager.fireOnRewardedInterstitialFinished(instance.instanceName, reward.a());
		}
	};
	
	private final String appId;
	private final String zoneId;
	private final boolean useRewarded;
	
	/**
	 * Last filled ad; null means nothing is ready. Set by onRequestFilled and cleared by
	 * onRequestNotFilled, onExpiring, a show and dispose().
	 */
	private AdColonyInterstitial ad;
	private AdColonyInterstitialListener adListener = new AdColonyInterstitialListener() {
		@Override
		public void onRequestFilled(AdColonyInterstitial ad) {
			if (debugLogs) {
				StringBuilder buffer = new StringBuilder();
				buffer.append("InterstitialBackendAdColony").append("(").append(instanceName).append("): onRequestFilled()\n");
				buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
				FrameworkWrapper.logDebug(buffer.toString());
			}
			InterstitialBackendAdColony.this.ad = ad;
			onAdAvailable();
		}

		@Override
		public void onRequestNotFilled(AdColonyZone zone) {
			if (debugLogs) {
				StringBuilder buffer = new StringBuilder();
				buffer.append("InterstitialBackendAdColony").append("(").append(instanceName).append("): onRequestNotFilled()\n");
				buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
				FrameworkWrapper.logDebug(buffer.toString());
			}
			ad = null;
			// An unfilled request is reported as a network error; this listener reports no other
			// error kind.
			onAdFailed(InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_NETWORK);
		}

		@Override
		public void onOpened(AdColonyInterstitial ad) {
			if (debugLogs) {
				StringBuilder buffer = new StringBuilder();
				buffer.append("InterstitialBackendAdColony").append("(").append(instanceName).append("): onOpened()\n");
				buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
				FrameworkWrapper.logDebug(buffer.toString());
			}
			InterstitialManager.fireOnPresentInterstitial(instanceName);
		}

		@Override
		public void onClosed(AdColonyInterstitial ad) {
			if (debugLogs) {
				StringBuilder buffer = new StringBuilder();
				buffer.append("InterstitialBackendAdColony").append("(").append(instanceName).append("): onClosed()\n");
				buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
				FrameworkWrapper.logDebug(buffer.toString());
			}
			InterstitialManager.fireOnInterstitialDismissed(instanceName);
		}

		@Override
		public void onExpiring(AdColonyInterstitial ad) {
			if (debugLogs) {
				StringBuilder buffer = new StringBuilder();
				buffer.append("InterstitialBackendAdColony").append("(").append(instanceName).append("): onExpiring()\n");
				buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
				FrameworkWrapper.logDebug(buffer.toString());
			}
			// Dropping the expiring ad turns hasInterstitialReady() false, so a new request is
			// needed before the next show.
			InterstitialBackendAdColony.this.ad = null;
		}
	};
	
	public InterstitialBackendAdColony(String instanceName, HashMap<String, String> properties) {
		super(instanceName, properties);
		backendName = "InterstitialBackendAdColony";
		debugLogs = FrameworkWrapper.getBooleanProperty("adcolony.debug.logs", properties, false);
		appId = FrameworkWrapper.getStringProperty("adcolony.application.identifier", properties, null);
		zoneId = FrameworkWrapper.getStringProperty("adcolony.zone.identifier", properties, null);
		useRewarded = FrameworkWrapper.getBooleanProperty("adcolony.use.rewarded.interstitial", properties, false);
		// Both ids are required; each missing one adds its own line to the error log, and the
		// exception aborts construction before the zone is added to the shared list.
		if ((appId == null) || (zoneId == null)) {
			StringBuilder buffer = new StringBuilder();
			buffer.append("InterstitialBackendAdColony").append("(").append(this.instanceName).append("): ctor()\n");
			buffer.append("    ERROR creating the plugin");
			if (appId == null) {
				buffer.append("\n    Missing app id, use ").append("adcolony.application.identifier").append(" to specifiy a correct identifier");
			}
			if (zoneId == null) {
				buffer.append("\n    Missing zone id, use ").append("adcolony.zone.identifier").append(" to specifiy a correct identifier");
			}
			FrameworkWrapper.logError(buffer.toString());
			throw new IllegalArgumentException("Failed to create InterstitialBackend-AdColony module: " + this.instanceName);
		}
		zoneIds.add(zoneId);
		instancesByZone.put(zoneId, this);
	}
	
	@Override
	protected int getRewardValue() {
		// Returns 0 for a plain interstitial and -1 when the zone is marked rewarded but the SDK
		// returns no zone object for it; otherwise the value comes from the zone.
		if (useRewarded) {
			AdColonyZone zone = AdColony.getZone(zoneId);
			return ((zone != null) ? zone.a() : -1);
		} else {
			return 0;
		}
	}
	
	@Override
	public void dispose() {
		if (debugLogs) {
			StringBuilder buffer = new StringBuilder();
			buffer.append("InterstitialBackendAdColony").append("(").append(instanceName).append("): dispose()\n");
			buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(buffer.toString());
		}
		ad = null;
	}
	
	@Override
	public InterstitialManager.InterstitialRequestStatus doRequestInterstitial() {
		// A true result only means the SDK accepted the request; the outcome arrives later through
		// adListener.
		return (AdColony.requestInterstitial(zoneId, adListener) ? InterstitialManager.InterstitialRequestStatus.INTERSTITIAL_REQUESTED : InterstitialManager.InterstitialRequestStatus.INTERSTITIAL_FAILED);
	}
	
	@Override
	public boolean doShowInterstitial() {
		if (ad == null) {
			return false;
		} else {
			// The ad is cleared whether show() succeeds or not, so each filled ad is shown at most
			// once and a new request must follow.
			boolean result = ad.show();
			ad = null;
			return result;
		}
	}
	
	@Override
	public boolean hasInterstitialReady() {
		return (ad != null);
	}
	
	@Override
	public void init() {
		// super.init() runs outside the try block, so its failures propagate while failures in the
		// SDK setup below are only logged.
		super.init();
		try {
			// If configure throws, initialized stays false and the next init() from any instance
			// tries the setup again.
			if (!initialized) {
				AdColony.configure(FrameworkWrapper.getActivity(), null, appId, zoneIds.toArray(new String[zoneIds.size()]));
				AdColony.setRewardListener(rewardListener);
				if (debugLogs) {
					FrameworkWrapper.logDebug("AdColony configured with " + zoneIds.size() + " Zone Ids.");
				}
				initialized = true;
			}
			if (debugLogs) {
				StringBuilder buffer = new StringBuilder();
				buffer.append("InterstitialBackendAdColony").append("(").append(instanceName).append("): init()\n");
				buffer.append("    App Id: ").append(appId).append("\n");
				buffer.append("    Zone Id: ").append(zoneId).append("\n");
				buffer.append("    Use Rewarded: ").append((useRewarded ? "true" : "false")).append("\n");
				buffer.append("    SDK Version: ").append(AdColony.getSDKVersion()).append("\n");
				buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
				FrameworkWrapper.logDebug(buffer.toString());
			}
		} catch (Exception e) {
			FrameworkWrapper.logError("Failed to initialize InterstitialBackend-AdColony module: " + instanceName);
		}
	}
	
}
