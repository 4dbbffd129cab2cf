/*
 * Declares a virtual currency plugin's calls: init, dispose, and requests for offers and for a
 * currency update.
 */
package com.hg.framework.manager;

/**
 * A virtual currency plugin: an offerwall, and the currency the player earns through it.
 */
public interface VirtualCurrencyBackend {

	void init();

	void dispose();

	void requestOffers();

	void requestCurrencyUpdate();

}
