/*
 * Drives the Google Play billing backend against a running FrameworkActivity with two products on
 * offer. Each BillingManager callback becomes a short text in events, so tests compare whole
 * sequences. awaitEvent polls for callbacks that arrive later on another thread, and idle() lets a
 * started purchase flow finish.
 */
package com.hg.framework;

import static com.hg.framework.TestSupport.idle;
import static com.hg.framework.TestSupport.properties;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.hg.framework.manager.BillingManager;
import com.hg.framework.manager.billing.BillingError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class BillingBackendGooglePlayTest {

	// No key pair is made here: no purchase passes the signature check.
	private static final String DEVELOPER_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA";

	/**
	 * Thread-safe, because the callbacks that awaitEvent waits for are added while the test thread
	 * reads the list.
	 */
	private final List<String> events = new CopyOnWriteArrayList<String>();
	private BillingBackendGooglePlay backend;

	@Before
	public void setUp() {
		Robolectric.buildActivity(FrameworkActivity.class).setup();
		// These are the products the item information request lists, with names and formatted
		// prices as the events show them.
		BillingClient.addProduct("com.game.coins", "Coins", "0,99 €", 990000, "EUR");
		BillingClient.addProduct("gems", "Gems", "1,99 €", 1990000, "EUR");
		// Setup succeeds unless a test sets another code before init, as the failed setup test
		// does.
		BillingClient.setSetupResponseCode(BillingClient.BillingResponseCode.OK);
		// Restored purchases share the success prefix, so one startsWith check covers both kinds.
		BillingManager.setListener(new BillingManager.Listener() {
			public void onRequestPurchaseFailure(String backendIdentifier, String itemIdentifier, BillingError error) { events.add("failure " + itemIdentifier + " " + error); }
			public void onRequestPurchaseSuccess(String backendIdentifier, String itemIdentifier, int quantity) { events.add("success " + itemIdentifier); }
			public void onTransactionRestored(String backendIdentifier, String itemIdentifier, int quantity) { events.add("success " + itemIdentifier + " restored"); }
			public void onInAppPurchaseSupported(String backendIdentifier, boolean supported) { events.add("supported " + supported); }
			public void createNativeItemInformation(String backendIdentifier, String itemIdentifier, String name, String price) { events.add("item " + itemIdentifier + " " + name + " " + price); }
			public void onReceivedItemInformation(String backendIdentifier) { events.add("received"); }
			public void onRestoreTransactionsFinished(String backendIdentifier) { events.add("restored"); }
		});
		// Coins is managed, with store id com.game.coins. Gems is consumable with no .storeId, so
		// it is looked up as gems.
		backend = new BillingBackendGooglePlay("billing", properties("googleplay.developer.key", DEVELOPER_KEY,
				"billingmanager.managed.item.0", "coins", "billingmanager.managed.item.0.storeId", "com.game.coins",
				"billingmanager.consumable.item.0", "gems"));
	}

	@After
	public void tearDown() {
		backend.dispose();
	}

	private void awaitEvent(String event) throws InterruptedException {
		// At most 100 polls of 50 ms, about five seconds; the failure message lists what did
		// arrive.
		for (int i = 0; i < 100 && !events.contains(event); i++) {
			Thread.sleep(50);
		}
		assertTrue(events + " has no " + event, events.contains(event));
	}

	@Test
	public void supportItemInformationUnpaidPurchaseAndRestore() throws InterruptedException {
		backend.init();
		backend.isBillingSupported();
		// Support is reported later, so it is awaited rather than asserted at once.
		awaitEvent("supported true");
		events.clear();

		backend.requestItemInformation();
		// The two item lines come in either order, so they are compared as a set; received follows
		// both.
		assertEquals(Set.of("item coins Coins 0,99 €", "item gems Gems 1,99 €"), Set.copyOf(events.subList(0, 2)));
		assertEquals("received", events.get(2));
		events.clear();

		backend.requestPurchase("coins");
		// The purchase reports nothing until idle(); after that, the ended flow arrives as
		// ERROR_USER_CANCELED.
		assertEquals(List.of(), events);
		idle();
		assertEquals(List.of("failure coins ERROR_USER_CANCELED"), events);
		events.clear();

		// Purchases that other tests left owned fail the signature check: nothing is restored.
		backend.requestRestoreTransactions();
		// Only the last event is fixed, since what comes before it depends on what other tests
		// left owned.
		assertEquals("restored", events.get(events.size() - 1));
		assertTrue(events.stream().noneMatch(event -> event.startsWith("success")));
	}

	@Test
	public void constructorWithoutKeyOrItemsThrows() {
		assertThrows(IllegalArgumentException.class, () -> new BillingBackendGooglePlay("billing", properties("billingmanager.managed.item.0", "coins")));
		// Only index 1 is set, so the item loop stops at the missing index 0. No item is
		// registered, and the constructor throws.
		assertThrows(IllegalArgumentException.class, () -> new BillingBackendGooglePlay("billing", properties("googleplay.developer.key", DEVELOPER_KEY,
				"billingmanager.managed.item.1", "skipped without index 0")));
	}

	@Test
	public void purchaseOfAnUnregisteredItemOrBeforeItsInformationFailsAtOnce() {
		backend.init();
		backend.requestPurchase("unknown");
		backend.requestPurchase("coins");

		// Both fail synchronously. unknown is not registered, and coins has no product details
		// because item information was never requested.
		assertEquals(List.of("failure unknown ERROR_UNKNOWN", "failure coins ERROR_UNKNOWN"), events);
	}

	@Test
	public void aWrongSignatureIsADeveloperErrorAndThePurchaseIsNotKept() {
		backend.init();
		backend.requestItemInformation();
		events.clear();
		// purchaseState is 0 here and 4 in the pending test below. With 0 the failure is
		// ERROR_DEVELOPER_ERROR; with 4 it is ERROR_UNKNOWN.
		BillingClient.setNextPurchaseOutcome("{\"productId\":\"com.game.coins\",\"purchaseToken\":\"token-1\",\"purchaseState\":0}", "c2lnbmF0dXJl");
		backend.requestPurchase("coins");
		idle();
		// Consuming afterwards adds no event, since the rejected purchase was not kept.
		backend.consumePurchase("coins");

		assertEquals(List.of("failure coins ERROR_DEVELOPER_ERROR"), events);
	}

	@Test
	public void aPendingPurchaseAndAnOwnedItemMapToTheirErrors() {
		backend.init();
		backend.requestItemInformation();
		events.clear();
		// The pending state is reported as ERROR_UNKNOWN, not as a success.
		BillingClient.setNextPurchaseOutcome("{\"productId\":\"gems\",\"purchaseToken\":\"token-2\",\"purchaseState\":4}", "c2lnbmF0dXJl");
		backend.requestPurchase("gems");
		idle();
		// A response code comes back instead of a purchase, and it maps to
		// ERROR_ITEM_ALREADY_OWNED.
		BillingClient.setNextPurchaseOutcome(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED);
		backend.requestPurchase("coins");
		idle();

		assertEquals(List.of("failure gems ERROR_UNKNOWN", "failure coins ERROR_ITEM_ALREADY_OWNED"), events);
	}

	@Test
	public void aFailedSetupReportsBillingNotSupported() throws InterruptedException {
		BillingClient.setSetupResponseCode(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE);
		backend.init();
		backend.isBillingSupported();

		// A failed setup reports supported false, and it arrives later, as in the success case.
		awaitEvent("supported false");
	}
}
