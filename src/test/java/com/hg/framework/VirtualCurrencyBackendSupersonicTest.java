/*
 * Tests VirtualCurrencyBackendSupersonic in test mode on a FrameworkActivity, driving credits, the
 * offerwall and client-side callbacks through k and SupersonicConfig and moving the main looper's
 * clock to see when asks report. Both listener callbacks append to one event list, setUp creates
 * and initialises a fresh backend for each test, and the controller is kept so the activity can be
 * paused and resumed.
 */
package com.hg.framework;

import static com.hg.framework.TestSupport.idleFor;
import static com.hg.framework.TestSupport.properties;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.hg.framework.manager.VirtualCurrencyManager;
import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.k;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VirtualCurrencyBackendSupersonicTest {

	private final List<String> events = new ArrayList<String>();
	private ActivityController<FrameworkActivity> controller;
	private VirtualCurrencyBackendSupersonic backend;

	@Before
	public void setUp() {
		controller = Robolectric.buildActivity(FrameworkActivity.class).setup();
		VirtualCurrencyManager.setListener(new VirtualCurrencyManager.Listener() {
			public void onCurrencyUpdate(String instanceName, int amount) { events.add("currency " + amount); }
			public void onOfferwallClosed(String instanceName) { events.add("closed"); }
		});
		// With supersonic.debug.testmode true the backend sets the custom parameter demoCampaigns
		// to 1 and the user id SampleStudio, as the test-mode test checks.
		backend = new VirtualCurrencyBackendSupersonic("offers", properties("supersonic.application.identifier", "app", "supersonic.debug.testmode", "true"));
		backend.init();
	}

	@After
	public void tearDown() {
		backend.dispose();
	}

	@Test
	public void offerwallOpensAndClosingItBringsTheEarnedCredits() {
		backend.requestOffers();
		assertFalse(k.b()); // open

		k.earnCredits(7);
		k.closeOfferwall();
		// Closing reports at once; the 7 credits follow from an ask 5 seconds later.
		assertEquals(List.of("closed"), events);
		idleFor(4.9);
		assertEquals(List.of("closed"), events);
		idleFor(0.1);
		assertEquals(List.of("closed", "currency 7"), events);
	}

	@Test
	public void testModeSetsItsCustomParameterAndTheFixedUser() {
		assertEquals("1", SupersonicConfig.getConfigObj().getOfferwallCustomParams().get("demoCampaigns"));
		assertEquals("SampleStudio", k.getUserId());
		// Without supersonic.application.identifier the constructor throws, even when an
		// application name is given.
		assertThrows(IllegalArgumentException.class, () -> new VirtualCurrencyBackendSupersonic("offers", properties("supersonic.application.name", "game")));
	}

	@Test
	public void creditedAndFailedAsksWidenTheDelayAndRequestCurrencyUpdateRestartsIt() {
		// Asks fall at 5 s, then 30 s later at 35 s with the credit, then 60 s later at 95 s,
		// which fails with callbacks off, so the next waits 300 s until 395 s.
		backend.requestCurrencyUpdate();
		idleFor(5);
		assertEquals(List.of(), events); // nothing earned: zero credits are not forwarded
		k.earnCredits(1);
		idleFor(29.9);
		assertEquals(List.of(), events);
		idleFor(0.1);
		assertEquals(List.of("currency 1"), events);

		SupersonicConfig.getConfigObj().setClientSideCallbacks(false);
		idleFor(60); // this ask fails: the next one comes after 300 seconds
		SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
		k.earnCredits(2);
		idleFor(299.9);
		assertEquals(List.of("currency 1"), events);
		idleFor(0.1);
		assertEquals(List.of("currency 1", "currency 2"), events);

		k.earnCredits(3);
		// A new request starts again from the 5 s delay, so the 3 credits arrive 5 s later instead
		// of 300.
		backend.requestCurrencyUpdate();
		idleFor(5);
		assertEquals(List.of("currency 1", "currency 2", "currency 3"), events);
	}

	@Test
	public void aNewRequestReplacesThePendingRetry() {
		backend.requestCurrencyUpdate();
		idleFor(2.5);
		// Requesting again at 2.5 s moves the ask to 7.5 s, so nothing comes at 5 s.
		backend.requestCurrencyUpdate();
		k.earnCredits(1);
		idleFor(4.9);
		assertEquals(List.of(), events);
		idleFor(0.1);
		assertEquals(List.of("currency 1"), events);
	}

	@Test
	public void withoutOffersRequestOffersClosesAtOnce() {
		k.setOffersAvailable(false);
		backend.requestOffers();
		// Availability is restored right after the call, so only this request sees no offers and
		// is answered with closed.
		k.setOffersAvailable(true);

		assertEquals(List.of("closed"), events);
	}

	@Test
	public void pauseIsSkippedWhileTheOfferwallIsOpen() {
		backend.requestOffers();
		// Pausing while the offerwall is open leaves k.isPaused() false; once it is closed, a
		// pause takes effect and resume clears it.
		controller.pause();
		assertFalse(k.isPaused());
		k.closeOfferwall();
		controller.resume().pause();
		assertTrue(k.isPaused());
		controller.resume();
		assertFalse(k.isPaused());
	}
}
