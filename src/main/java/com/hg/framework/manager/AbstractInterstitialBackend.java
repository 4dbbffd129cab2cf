/*
 * Base for interstitial ad backends: subclasses implement request, show, readiness and reward
 * value, and call onAdAvailable or onAdFailed to report back. Those two log when debugLogs is on
 * and forward the event to InterstitialManager, tagged with instanceName.
 */
package com.hg.framework.manager;

import com.hg.framework.FrameworkWrapper;

import java.util.HashMap;

/**
 * The part every interstitial backend shares: its names, and the availability and failure events
 * that reach the game through InterstitialManager.
 */
public abstract class AbstractInterstitialBackend {

	protected final String instanceName;
	protected String backendName;
	/**
	 * Stays false unless a subclass sets it.
	 */
	protected boolean debugLogs;

	public AbstractInterstitialBackend(String instanceName, HashMap<String, String> properties) {
		this.instanceName = instanceName;
		// Taken from the runtime class, so logs name the concrete subclass rather than this base
		// class.
		this.backendName = getClass().getSimpleName();
	}

	public void init() {
		// nothing shared to set up yet; backends call it first
	}

	protected void onAdAvailable() {
		// Asked of the subclass on every availability event, so the value is current for each ad.
		int rewardValue = getRewardValue();
		if (debugLogs) {
			StringBuilder buffer = new StringBuilder();
			buffer.append(backendName).append("(").append(instanceName).append("): onAdAvailable()\n");
			buffer.append("    Reward Value: ").append(rewardValue).append("\n");
			buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(buffer.toString());
		}
		InterstitialManager.fireOnInterstitialAvailable(instanceName, rewardValue);
	}

	protected void onAdFailed(InterstitialManager.InterstitialErrors error) {
		if (debugLogs) {
			StringBuilder buffer = new StringBuilder();
			buffer.append(backendName).append("(").append(instanceName).append("): onAdFailed()\n");
			buffer.append("    Error: ").append(error).append("\n");
			buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(buffer.toString());
		}
		// Failures reach the game under the same instanceName tag as availability.
		InterstitialManager.fireOnInterstitialFailed(instanceName, error);
	}

	protected abstract int getRewardValue();

	public abstract void dispose();

	public abstract InterstitialManager.InterstitialRequestStatus doRequestInterstitial();

	public abstract boolean doShowInterstitial();

	public abstract boolean hasInterstitialReady();

}
