/*
 * Tests the AdColony interstitial backend with instances shared across tests. The first setUp
 * alone builds the rewarded, plain and rejected instances, inits the two kept ones and records the
 * configure count; later tests reuse them in any order. Each test installs a new listener that
 * turns InterstitialManager callbacks into text, and idle() lets pending ad callbacks run before
 * events are checked.
 */
package com.hg.framework;

import static com.hg.framework.TestSupport.idle;
import static com.hg.framework.TestSupport.properties;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.hg.framework.manager.InterstitialManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialBackendAdColonyTest {

	// AdColony is configured once per process, so the instances are made once, before the first init().
	private static InterstitialBackendAdColony rewarded;
	private static InterstitialBackendAdColony plain;
	/**
	 * Recorded in the first setUp, so its test can check it whenever it runs.
	 */
	private static boolean rejectedConstructorThrew;
	/**
	 * Taken right after the first inits, before any later test calls configure itself.
	 */
	private static int configureCallsAfterFirstInits;

	/**
	 * A new list per test instance, so each test sees only its own events.
	 */
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() {
		Robolectric.buildActivity(FrameworkActivity.class).setup();
		// Set in every test, since the previous listener writes to an earlier test's list.
		InterstitialManager.setListener(new InterstitialManager.Listener() {
			public void onInterstitialAvailable(String instanceName, int rewardValue) { events.add("available " + instanceName + " " + rewardValue); }
			public void onInterstitialFailed(String instanceName, InterstitialManager.InterstitialErrors error) { events.add("failed " + instanceName + " " + error); }
			public void onPresentInterstitial(String instanceName) { events.add("present " + instanceName); }
			public void onInterstitialDismissed(String instanceName) { events.add("dismissed " + instanceName); }
			public void onRewardedInterstitialFinished(String instanceName, int amount) { events.add("rewarded " + instanceName + " " + amount); }
		});
		// Only the first test to run builds and inits the shared instances.
		if (rewarded == null) {
			rewarded = new InterstitialBackendAdColony("rewarded", properties("adcolony.application.identifier", "app",
					"adcolony.zone.identifier", "zone-rewarded", "adcolony.use.rewarded.interstitial", "true"));
			plain = new InterstitialBackendAdColony("plain", properties("adcolony.application.identifier", "app", "adcolony.zone.identifier", "zone-plain"));
			try {
				// It has no application identifier, so the constructor throws and its zone should
				// never reach AdColony.
				new InterstitialBackendAdColony("rejected", properties("adcolony.zone.identifier", "zone-rejected"));
			} catch (IllegalArgumentException expected) {
				rejectedConstructorThrew = true;
			}
			rewarded.init();
			plain.init();
			configureCallsAfterFirstInits = AdColony.getConfigureCalls();
			// Set after configure, so ads of the rewarded zone carry 25.
			AdColony.getZone("zone-rewarded").setRewardAmount(25);
		}
	}

	@Test
	public void rewardedInterstitialIsRequestedShownAndRewarded() {
		// Requested at once, but ready only after idle() delivers the fill.
		assertEquals(InterstitialManager.InterstitialRequestStatus.INTERSTITIAL_REQUESTED, rewarded.doRequestInterstitial());
		assertFalse(rewarded.hasInterstitialReady());
		idle();
		assertTrue(rewarded.hasInterstitialReady());
		assertTrue(rewarded.doShowInterstitial());

		// available carries the reward 25; showing then runs present, reward and dismissal in that
		// order.
		assertEquals(List.of("available rewarded 25", "present rewarded", "rewarded rewarded 25", "dismissed rewarded"), events);
		assertFalse(rewarded.hasInterstitialReady());
		// No other test uses rewarded, so disposing the shared instance here leaves the others
		// unaffected.
		rewarded.dispose();
	}

	@Test
	public void configureRunsOnceWithEveryZoneCreatedBeforeTheFirstInit() {
		// Holds whichever test runs first, since the count was taken in setUp.
		assertEquals(1, configureCallsAfterFirstInits);
		assertTrue(AdColony.getZone("zone-rewarded") != null && AdColony.getZone("zone-plain") != null);
		assertTrue(rejectedConstructorThrew);
		assertNull(AdColony.getZone("zone-rejected"));
	}

	@Test
	public void aZoneCreatedAfterConfigureIsNotFilledAndHasNoRewardValue() {
		// Built and inited after AdColony's only configure, so its zone is unknown there.
		InterstitialBackendAdColony late = new InterstitialBackendAdColony("late", properties("adcolony.application.identifier", "app",
				"adcolony.zone.identifier", "zone-late", "adcolony.use.rewarded.interstitial", "true"));
		late.init();
		assertEquals(InterstitialManager.InterstitialRequestStatus.INTERSTITIAL_REQUESTED, late.doRequestInterstitial());
		idle();

		// The unfilled request is reported as a network error.
		assertEquals(List.of("failed late INTERSTITIAL_ERROR_NETWORK"), events);
		assertFalse(late.hasInterstitialReady());
		// Its zone is unknown to AdColony and the reward value reads -1, while the plain zone's
		// available event shows 0.
		assertEquals(-1, late.getRewardValue());
	}

	@Test
	public void anExpiringAdIsNoLongerReadyAndAPlainZoneHasNoReward() {
		plain.doRequestInterstitial();
		idle();
		// Expiry after the fill keeps the available event but leaves nothing to show.
		AdColony.expireInterstitials("zone-plain");

		assertEquals(List.of("available plain 0"), events);
		assertFalse(plain.hasInterstitialReady());
		assertFalse(plain.doShowInterstitial());
	}

	@Test
	public void aRewardForAZoneWithoutAnInstanceIsDropped() {
		// Configured directly, with a zone that no backend instance owns.
		AdColony.configure(FrameworkWrapper.getActivity(), null, "app", "zone-orphan");
		AdColony.getZone("zone-orphan").setRewardAmount(10);
		final AdColonyInterstitial[] filled = new AdColonyInterstitial[1];
		AdColony.requestInterstitial("zone-orphan", new AdColonyInterstitialListener() {
			public void onRequestFilled(AdColonyInterstitial ad) { filled[0] = ad; }
		});
		idle();
		// The ad shows, but no instance owns the zone, so the manager receives nothing.
		assertTrue(filled[0].show());

		assertEquals(List.of(), events);
	}
}
