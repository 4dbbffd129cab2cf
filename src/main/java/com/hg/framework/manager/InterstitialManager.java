/*
 * Static relay from interstitial backends to one game listener; AbstractInterstitialBackend fires
 * availability and failure through it. Each fire method passes its arguments on unchanged, tagged
 * with the instance name, and events are dropped while no listener is set.
 */
package com.hg.framework.manager;

/**
 * Passes the interstitial backends' events on to the game's listener.
 */
public class InterstitialManager {

	/**
	 * Network failure is the only error kind defined.
	 */
	public enum InterstitialErrors {
		INTERSTITIAL_ERROR_NETWORK
	}

	/**
	 * The two outcomes returned by AbstractInterstitialBackend.doRequestInterstitial.
	 */
	public enum InterstitialRequestStatus {
		INTERSTITIAL_REQUESTED,
		INTERSTITIAL_FAILED
	}

	public interface Listener {
		default void onInterstitialAvailable(String instanceName, int rewardValue) {}

		default void onInterstitialFailed(String instanceName, InterstitialErrors error) {}

		default void onPresentInterstitial(String instanceName) {}

		default void onInterstitialDismissed(String instanceName) {}

		default void onRewardedInterstitialFinished(String instanceName, int amount) {}
	}

	/**
	 * Read once into a local in each fire method, so a concurrent setListener(null) cannot break a
	 * call already past its null check.
	 */
	private static Listener listener;

	public static void setListener(Listener listener) {
		InterstitialManager.listener = listener;
	}

	public static void fireOnInterstitialAvailable(String instanceName, int rewardValue) {
		Listener current = listener;
		if (current != null) {
			current.onInterstitialAvailable(instanceName, rewardValue);
		}
	}

	public static void fireOnInterstitialFailed(String instanceName, InterstitialErrors error) {
		Listener current = listener;
		if (current != null) {
			current.onInterstitialFailed(instanceName, error);
		}
	}

	public static void fireOnPresentInterstitial(String instanceName) {
		Listener current = listener;
		if (current != null) {
			current.onPresentInterstitial(instanceName);
		}
	}

	public static void fireOnInterstitialDismissed(String instanceName) {
		Listener current = listener;
		if (current != null) {
			current.onInterstitialDismissed(instanceName);
		}
	}

	/**
	 * amount is forwarded as given; nothing here ties it to the rewardValue sent with
	 * availability.
	 */
	public static void fireOnRewardedInterstitialFinished(String instanceName, int amount) {
		Listener current = listener;
		if (current != null) {
			current.onRewardedInterstitialFinished(instanceName, amount);
		}
	}

}
