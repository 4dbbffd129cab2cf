/*
 * Tests VirtualCurrencyBackendSponsorpay on a FrameworkActivity under Robolectric, crediting coins
 * through Fyber and starting or stopping SponsorpaySession directly, then moving the main looper's
 * clock to see when polls report. Both listener callbacks append to one event list, and setUp
 * creates and initialises a fresh backend for each test.
 */
package com.hg.framework;

import static com.hg.framework.TestSupport.idleFor;
import static com.hg.framework.TestSupport.properties;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import com.fyber.Fyber;
import com.hg.framework.manager.VirtualCurrencyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VirtualCurrencyBackendSponsorpayTest {

	private final List<String> events = new ArrayList<String>();
	private FrameworkActivity activity;
	private VirtualCurrencyBackendSponsorpay backend;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(FrameworkActivity.class).setup().get();
		VirtualCurrencyManager.setListener(new VirtualCurrencyManager.Listener() {
			public void onCurrencyUpdate(String instanceName, int amount) { events.add("currency " + amount); }
			public void onOfferwallClosed(String instanceName) { events.add("closed"); }
		});
		// Both the application identifier and the security token are required, as the constructor
		// test shows.
		backend = new VirtualCurrencyBackendSponsorpay("offers", properties("sponsorpay.application.identifier", "app", "sponsorpay.security.token", "token"));
		backend.init();
	}

	@After
	public void tearDown() {
		backend.dispose();
	}

	@Test
	public void offerwallOpensAndClosingItBringsTheEarnedCoinsRoundedUp() {
		backend.requestOffers();
		ShadowActivity.IntentForResult started = Shadows.shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(com.fyber.requesters.b.OFFERWALL_ACTION, started.intent.getAction());

		Fyber.earnCoins(2.3);
		// Closing reports at once, but the coins come from a poll one second later, with 2.3
		// forwarded as 3.
		Shadows.shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertEquals(List.of("closed"), events);
		idleFor(1);
		assertEquals(List.of("closed", "currency 3"), events);
	}

	@Test
	public void constructorWithoutItsKeysThrows() {
		assertThrows(IllegalArgumentException.class, () -> new VirtualCurrencyBackendSponsorpay("offers", properties("sponsorpay.application.identifier", "app")));
		assertThrows(IllegalArgumentException.class, () -> new VirtualCurrencyBackendSponsorpay("offers", properties("sponsorpay.security.token", "token")));
	}

	@Test
	public void aSuccessfulPollWidensTheDelayAndAFailedOneRepeatsIt() {
		// Polls fall at 1 s, then 10 s later at 11 s, then 30 s later at 41 s, which fails with
		// the session stopped, so the next comes again 30 s on at 71 s: 29.9 shows nothing and the
		// last 0.1 delivers the 2 coins.
		backend.requestCurrencyUpdate();
		idleFor(1);
		assertEquals(List.of(), events); // nothing earned: zero coins are not forwarded
		Fyber.earnCoins(1);
		idleFor(9.9);
		assertEquals(List.of(), events);
		idleFor(0.1);
		assertEquals(List.of("currency 1"), events);

		SponsorpaySession.stop();
		idleFor(30); // this poll fails: the next one comes after 30 seconds again
		SponsorpaySession.start("app", "token", "user");
		Fyber.earnCoins(2);
		idleFor(29.9);
		assertEquals(List.of("currency 1"), events);
		idleFor(0.1);
		assertEquals(List.of("currency 1", "currency 2"), events);
	}

	@Test
	public void aNewRequestReplacesThePendingPoll() {
		backend.requestCurrencyUpdate();
		idleFor(0.5);
		// The second request at 0.5 s moves the poll to 1.5 s; the one due at 1.0 s would have
		// reported the coin and does not.
		backend.requestCurrencyUpdate();
		Fyber.earnCoins(1);
		idleFor(0.9);
		assertEquals(List.of(), events);
		idleFor(0.1);
		assertEquals(List.of("currency 1"), events);
	}

	@Test
	public void withoutASessionRequestOffersClosesAtOnce() {
		backend.dispose();
		// dispose ends the session, so the request reports closed without launching the offerwall.
		backend.requestOffers();

		assertEquals(List.of("closed"), events);
		assertEquals(null, Shadows.shadowOf(activity).getNextStartedActivityForResult());
	}
}
