/*
 * Forwards virtual currency events to one static listener that setListener replaces. Each fire
 * method reads the field once into a local, checks it, and drops the event when none is set. The
 * Listener's methods default to doing nothing, so the game overrides only what it uses.
 */
package com.hg.framework.manager;

/**
 * Passes the virtual currency backends' events on to the game's listener.
 */
public class VirtualCurrencyManager {

	public interface Listener {
		default void onCurrencyUpdate(String instanceName, int amount) {}

		default void onOfferwallClosed(String instanceName) {}
	}

	private static Listener listener;

	public static void setListener(Listener listener) {
		VirtualCurrencyManager.listener = listener;
	}

	public static void fireOnCurrencyUpdate(String instanceName, int amount) {
		Listener current = listener;
		if (current != null) {
			current.onCurrencyUpdate(instanceName, amount);
		}
	}

	public static void fireOnOfferwallClosed(String instanceName) {
		Listener current = listener;
		if (current != null) {
			current.onOfferwallClosed(instanceName);
		}
	}

}
