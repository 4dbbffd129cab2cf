/*
 * Static relay from billing backends to one game listener: each fire method forwards its arguments
 * unchanged, tagged with the backend identifier. The listener's methods all default to doing
 * nothing, so the game overrides only what it needs. Every event is dropped while no listener is
 * set.
 */
package com.hg.framework.manager;

import com.hg.framework.manager.billing.BillingError;

/**
 * Passes the billing backends' events on to the game's listener.
 */
public class BillingManager {

	/**
	 * Every event carries backendIdentifier, so several billing backends can share one listener.
	 */
	public interface Listener {
		default void onRequestPurchaseFailure(String backendIdentifier, String itemIdentifier, BillingError error) {}

		default void onRequestPurchaseSuccess(String backendIdentifier, String itemIdentifier, int quantity) {}

		default void onTransactionRestored(String backendIdentifier, String itemIdentifier, int quantity) {}

		default void onInAppPurchaseSupported(String backendIdentifier, boolean supported) {}

		default void createNativeItemInformation(String backendIdentifier, String itemIdentifier, String name, String price) {}

		default void onReceivedItemInformation(String backendIdentifier) {}

		default void onRestoreTransactionsFinished(String backendIdentifier) {}
	}

	/**
	 * A later setListener replaces the previous listener; null stops all delivery.
	 */
	private static Listener listener;

	public static void setListener(Listener listener) {
		BillingManager.listener = listener;
	}

	public static void fireOnRequestPurchaseFailure(String backendIdentifier, String itemIdentifier, BillingError error) {
		// Read once into a local, so a setListener(null) from another thread after the check
		// cannot cause a NullPointerException; each fire method does the same.
		Listener current = listener;
		if (current != null) {
			current.onRequestPurchaseFailure(backendIdentifier, itemIdentifier, error);
		}
	}

	public static void fireOnRequestPurchaseSuccess(String backendIdentifier, String itemIdentifier, int quantity) {
		Listener current = listener;
		if (current != null) {
			current.onRequestPurchaseSuccess(backendIdentifier, itemIdentifier, quantity);
		}
	}

	public static void fireOnTransactionRestored(String backendIdentifier, String itemIdentifier, int quantity) {
		Listener current = listener;
		if (current != null) {
			current.onTransactionRestored(backendIdentifier, itemIdentifier, quantity);
		}
	}

	public static void fireOnInAppPurchaseSupported(String backendIdentifier, boolean supported) {
		Listener current = listener;
		if (current != null) {
			current.onInAppPurchaseSupported(backendIdentifier, supported);
		}
	}

	/**
	 * Name and price are passed as strings, exactly as the backend supplies them.
	 */
	public static void fireCreateNativeItemInformation(String backendIdentifier, String itemIdentifier, String name, String price) {
		Listener current = listener;
		if (current != null) {
			current.createNativeItemInformation(backendIdentifier, itemIdentifier, name, price);
		}
	}

	public static void fireOnReceivedItemInformation(String backendIdentifier) {
		Listener current = listener;
		if (current != null) {
			current.onReceivedItemInformation(backendIdentifier);
		}
	}

	/**
	 * Carries only the backend identifier; restored items come one at a time through
	 * fireOnTransactionRestored.
	 */
	public static void fireOnRestoreTransactionsFinished(String backendIdentifier) {
		Listener current = listener;
		if (current != null) {
			current.onRestoreTransactionsFinished(backendIdentifier);
		}
	}

}
