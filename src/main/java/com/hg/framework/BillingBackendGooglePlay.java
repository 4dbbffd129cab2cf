/*
 * Connects the app's billing manager to the Play Billing client for one-time (INAPP) items. init()
 * opens the client connection, whose setup result lands in setupState; isBillingSupported() polls
 * that on a worker thread and reports it. requestItemInformation() loads ProductDetails into each
 * registered ItemData, and requestPurchase() needs those details before it can launch a purchase
 * flow. Purchase results from onPurchasesUpdated() or a restore query go through
 * handlePurchases(), which checks each signature against developerKey and stores granted purchases
 * in purchasesByItem. consumePurchase() later takes the stored purchase back out and consumes or
 * acknowledges it.
 */
package com.hg.framework;

import android.text.TextUtils;
import android.util.Base64;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.hg.framework.manager.BillingManager;
import com.hg.framework.manager.billing.AbstractBillingBackend;
import com.hg.framework.manager.billing.BillingError;
import com.hg.framework.manager.billing.ItemData;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingBackendGooglePlay extends AbstractBillingBackend implements PurchasesUpdatedListener, BillingClientStateListener {

	/**
	 * Read once from "googleplay.debug.logs" (default false); when set, each entry point and
	 * callback logs its thread and response code.
	 */
	private final boolean debugLogs;

	/**
	 * Base64 X.509 RSA public key from "googleplay.developer.key"; verifyPurchase() decodes it for
	 * every PURCHASED result, so purchases cannot be granted without it.
	 */
	private final String developerKey;
	BillingClient billingClient;

	private boolean supportCheckRunning;
	private boolean itemInfoRequestRunning;

	/**
	 * Store-side id of the last item whose billing flow launched with OK. Failure events use it
	 * because the client's callbacks do not always say which item failed, and handlePurchases()
	 * uses it when a purchase's JSON has no "productId".
	 */
	private String pendingItemId;

	/**
	 * Granted purchases keyed by store item id, filled by handlePurchases() and emptied per item
	 * by consumePurchase(). A later purchase or restore of the same item replaces the earlier
	 * entry.
	 */
	private final HashMap<String, Purchase> purchasesByItem = new HashMap<>();

	/**
	 * 0 until onBillingSetupFinished() runs, then 1 for OK or -1 for any other code;
	 * awaitBillingSupport() spins while it is 0.
	 */
	private int setupState = 0;

	/**
	 * Reads both properties and refuses to build the backend when the developer key is missing or
	 * no items were registered, collecting every problem into one log message before throwing.
	 */
	public BillingBackendGooglePlay(String backendId, HashMap<String, String> params) {
		super(backendId, params);
		debugLogs = FrameworkWrapper.getBooleanProperty("googleplay.debug.logs", params, false);
		developerKey = FrameworkWrapper.getStringProperty("googleplay.developer.key", params, null);

		supportCheckRunning = false;
		itemInfoRequestRunning = false;
		if (developerKey == null || items.size() == 0) {
			StringBuilder logMessage = new StringBuilder();
			logMessage.append("BillingBackendGooglePlay(" + backendIdentifier + "): ctor()");
			logMessage.append("\n");
			logMessage.append("    ERROR creating the plugin");
			if (developerKey == null) {
				logMessage.append("\n");
				logMessage.append("    Missing developer key, use ");
				logMessage.append("googleplay.developer.key");
				logMessage.append("to set a valid developer key");
			}

			if (items.size() == 0) {
				logMessage.append("\n");
				logMessage.append("    No items were registered, use either ");
				logMessage.append("billingmanager.managed.item");
				logMessage.append(".<item index> or ");
				logMessage.append("billingmanager.consumable.item");
				logMessage.append(".<item index> to register items");
			}
			// initialize class failed: throw an exception to inform the manager of the issue.
			FrameworkWrapper.logError(logMessage.toString());
			// The exception reaches the manager creating the backend, so a misconfigured backend
			// is never returned half-built.
			throw new IllegalArgumentException("Failed to create BillingBackend-GooglePlay module: " + backendIdentifier);
		}
	}

	/**
	 * Returns null instead of throwing when the Base64 text or the X.509 key data is malformed, so
	 * verifyPurchase() treats a bad key as a failed verification.
	 */
	private PublicKey decodePublicKey(String base64PublicKey) {
		try {
			byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
		} catch (Exception e) {
			FrameworkWrapper.logError("Error generating public key: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Turns a purchase result into manager events; restored chooses between the restore event and
	 * the purchase-success event for each granted item. Error codes map one-to-one onto
	 * BillingError values, and every failure is reported against pendingItemId.
	 */
	private void handlePurchases(BillingResult billingResult, List<Purchase> purchases, boolean restored) {
		if (debugLogs) {
			FrameworkWrapper.logDebug("BillingBackendGooglePlay(" + backendIdentifier + "): handlePurchase()\n" +
					"    BillingResult.ResponseCode: " + billingResult.getResponseCode() + "\n" +
					"    Thread: " + FrameworkWrapper.getThreadInfo());
		}

		switch (billingResult.getResponseCode()) {
			case BillingResponseCode.OK: {
				try {
					// An OK code with no purchases cannot be tied to any item, so it is reported
					// as an unknown failure of the pending purchase.
					if (purchases == null || purchases.size() < 1) {
						FrameworkWrapper.logError("BillingBackendGooglePlay: Purchase failed, as we didn't receive any response data");
						BillingManager.fireOnRequestPurchaseFailure(backendIdentifier, toExternalItemId(pendingItemId), BillingError.ERROR_UNKNOWN);
						return;
					}
					for (Purchase purchase : purchases) {
						JSONObject object = new JSONObject(purchase.getOriginalJson());
						// Falls back to pendingItemId when the JSON lacks "productId", so the
						// stored key and the event still name an item.
						String itemIdentifier = object.optString("productId", pendingItemId);
						if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
							// Only PURCHASED purchases are verified and granted; a failed check
							// skips this purchase but the loop continues with the rest of the
							// list.
							if (!verifyPurchase(developerKey, purchase.getOriginalJson(), purchase.getSignature())) {
								// signature verification failed, don't grant the purchase
								FrameworkWrapper.logError("BillingBackendGooglePlay: Signature verification failed");
								BillingManager.fireOnRequestPurchaseFailure(backendIdentifier, toExternalItemId(pendingItemId), BillingError.ERROR_DEVELOPER_ERROR);
								continue;
							}

							// The token is read from the JSON only for the debug log;
							// consumePurchase() takes it from the stored Purchase instead.
							String purchaseToken = object.optString("token", object.optString("purchaseToken", "<unknown token>"));
							if (debugLogs) {
								FrameworkWrapper.logDebug("BillingBackendGooglePlay: Successful purchase\n" + "    itemIdentifier: " + itemIdentifier + "\n    purchaseToken: " + purchaseToken + "\n");
							}
							// Stored before the success event fires, so a listener that calls
							// consumePurchase() from inside that event finds the purchase.
							purchasesByItem.put(itemIdentifier, purchase);
							// the purchase was successful!
							if (restored) {
								BillingManager.fireOnTransactionRestored(backendIdentifier, toExternalItemId(itemIdentifier), 1);
							} else {
								BillingManager.fireOnRequestPurchaseSuccess(backendIdentifier, toExternalItemId(itemIdentifier), 1);
							}
						} else {
							FrameworkWrapper.logError("BillingBackendGooglePlay: this item (" + itemIdentifier + "), has not been purchased yet: purchase.getPurchaseState = " + purchase.getPurchaseState());
							BillingManager.fireOnRequestPurchaseFailure(backendIdentifier, toExternalItemId(pendingItemId), BillingError.ERROR_UNKNOWN);
						}
					}
				} catch (JSONException e) {
					FrameworkWrapper.logError("BillingBackendGooglePlay: Exception parsing the server response: " + e.getMessage());
					BillingManager.fireOnRequestPurchaseFailure(backendIdentifier, toExternalItemId(pendingItemId), BillingError.ERROR_UNKNOWN);
				}
				return;
			}
			case BillingResponseCode.ITEM_ALREADY_OWNED: {
				FrameworkWrapper.logError("BillingBackendGooglePlay: Error processing purchase request for "
						+ pendingItemId + " : Item already owned");
				BillingManager.fireOnRequestPurchaseFailure(backendIdentifier, toExternalItemId(pendingItemId), BillingError.ERROR_ITEM_ALREADY_OWNED);
				return;
			}
			case BillingResponseCode.ITEM_NOT_OWNED: {
				FrameworkWrapper.logError("BillingBackendGooglePlay: Error processing purchase request for "
						+ pendingItemId + " : Item not owned");
				BillingManager.fireOnRequestPurchaseFailure(backendIdentifier, toExternalItemId(pendingItemId), BillingError.ERROR_ITEM_NOT_OWNED);
				return;
			}
			case BillingResponseCode.ITEM_UNAVAILABLE: {
				FrameworkWrapper.logError("BillingBackendGooglePlay: Error processing purchase request for "
						+ pendingItemId + " : Item unavailable");
				BillingManager.fireOnRequestPurchaseFailure(backendIdentifier, toExternalItemId(pendingItemId), BillingError.ERROR_ITEM_UNAVAILABLE);
				return;
			}
			case BillingResponseCode.USER_CANCELED: {
				FrameworkWrapper.logError("BillingBackendGooglePlay: Error processing purchase request for "
						+ pendingItemId + " : User cancelled");
				BillingManager.fireOnRequestPurchaseFailure(backendIdentifier, toExternalItemId(pendingItemId), BillingError.ERROR_USER_CANCELED);
				return;
			}
			default: {
				FrameworkWrapper.logError("BillingBackendGooglePlay: Error processing purchase request for "
						+ pendingItemId + " : Unkown error");
				BillingManager.fireOnRequestPurchaseFailure(backendIdentifier, toExternalItemId(pendingItemId), BillingError.ERROR_UNKNOWN);
				return;
			}
		}
	}

	/**
	 * Callback for consumeAsync(); an OK result needs no event, and any other code is reported as
	 * a failed purchase of pendingItemId.
	 */
	private void handleConsumeResult(BillingResult billingResult, String purchaseToken) {
		if (debugLogs) {
			FrameworkWrapper.logDebug("BillingBackendGooglePlay(" + backendIdentifier + "): " + "billingClient.consumeAsync()" + "\n" + "    purchaseToken: " + purchaseToken + "\n" + "    BillingResult.ResponseCode: " + billingResult.getResponseCode() + "\n" + "    Thread: " + FrameworkWrapper.getThreadInfo());
		}
		switch (billingResult.getResponseCode()) {
			case BillingResponseCode.OK: {

				break;
			}
			default: {
				FrameworkWrapper.logError("BillingBackendGooglePlay: Error consuming purchase: response code: "
						+ billingResult.getResponseCode());
				BillingManager.fireOnRequestPurchaseFailure(backendIdentifier, toExternalItemId(pendingItemId), BillingError.ERROR_UNKNOWN);
			}
		}
	}

	/**
	 * Callback for acknowledgePurchase(); mirrors handleConsumeResult(), firing a failure for
	 * pendingItemId on any code other than OK.
	 */
	private void handleAcknowledgeResult(BillingResult billingResult) {
		if (debugLogs) {
			FrameworkWrapper.logDebug("BillingBackendGooglePlay(" + backendIdentifier + "): " + "billingClient.acknowledgePurchase()" + "\n" + "    BillingResult.ResponseCode: " + billingResult.getResponseCode() + "\n" + "    Thread: " + FrameworkWrapper.getThreadInfo());
		}
		switch (billingResult.getResponseCode()) {
			case BillingResponseCode.OK:
				break;

			default: {
				FrameworkWrapper.logError("BillingBackendGooglePlay: Error acknowledging purchase: response code: "
						+ billingResult.getResponseCode());
				BillingManager.fireOnRequestPurchaseFailure(backendIdentifier, toExternalItemId(pendingItemId), BillingError.ERROR_UNKNOWN);
			}
		}
	}

	/**
	 * Runs on the single-thread executor created by isBillingSupported() and blocks until setup
	 * has a result. For example, if setup finishes 700 ms after the first check, the loop wakes at
	 * 300, 600 and 900 ms and reports at 900.
	 */
	private void awaitBillingSupport(ExecutorService executor) {
		boolean earlyterminated = true;
		do {
			try {
				// Polling instead of waiting on a lock; setupState is written by the client's
				// setup callback on another thread.
				while (setupState == 0) {
					TimeUnit.MILLISECONDS.sleep(300);
				}

				if (debugLogs) {
					FrameworkWrapper.logDebug("BillingBackendGooglePlay("
							+ backendIdentifier + "): isBillingSupported()\n"
							+ "    Result: " + (setupState == 1)
							+ "\n    Thread: "
							+ FrameworkWrapper.getThreadInfo());
				}

				// Reports true only for setupState 1; -1 reports that billing is unsupported.
				BillingManager.fireOnInAppPurchaseSupported(backendIdentifier, (setupState == 1));
				// Waits up to 500 ms for the executor to terminate and calls shutdown() if it did
				// not, so the pool's thread does not stay alive after this task ends.
				earlyterminated = !executor.awaitTermination(500, TimeUnit.MILLISECONDS);
				if (earlyterminated) {
					executor.shutdown();
				}
				// Cleared only after the event has fired, so further isBillingSupported() calls
				// return early until this check has reported.
				supportCheckRunning = false;
				break;

			} catch (InterruptedException exception) {
				// interrupted while waiting, try again
			}
		} while (true);
	}

	/**
	 * Callback for queryProductDetailsAsync(). Details whose product id is not a registered item
	 * are ignored, and ItemData is updated only when one-time offer details exist.
	 * requestPurchase() depends on this to store the ProductDetails.
	 */
	private void handleProductDetails(BillingResult billingResult, List<ProductDetails> productDetailsList) {
		if (billingResult.getResponseCode() == BillingResponseCode.OK) {
			for (ProductDetails detail : productDetailsList) {
				String itemIdentifier = detail.getProductId();
				ItemData itemData = items.get(itemIdentifier);
				if (itemData != null) {
					ProductDetails.OneTimePurchaseOfferDetails offerDetails = detail.getOneTimePurchaseOfferDetails();
					if (offerDetails != null) {
						// Passes the ProductDetails and the values from e(), b(), c() and a() into
						// ItemData; requestPurchase() later reads the ProductDetails back through
						// getProductDetails().
						itemData.updateFromProductDetails(detail, detail.e(), offerDetails.b(), offerDetails.c(), offerDetails.a());
					}

					if (debugLogs) {
						FrameworkWrapper.logDebug("BillingBackendGooglePlay: "
								+ "received item information: " + itemIdentifier
								+ " Name: " + itemData.getItemName()
								+ " Price: " + itemData.getItemPriceString());
					}
					BillingManager.fireCreateNativeItemInformation(backendIdentifier, toExternalItemId(itemIdentifier), itemData.getItemName(), itemData.getItemPriceString());
				}
			}
		}
		// Fired and the running flag cleared even for a non-OK response, so callers always get a
		// completion event and can request again.
		BillingManager.fireOnReceivedItemInformation(backendIdentifier);
		itemInfoRequestRunning = false;
	}

	/**
	 * Callback for queryPurchasesAsync(); owned purchases go through handlePurchases() as
	 * restored, and the finished event fires whether or not the query succeeded.
	 */
	private void handleRestoreResult(BillingResult billingResult, List<Purchase> productList) {
		if (billingResult.getResponseCode() == BillingResponseCode.OK) {
			handlePurchases(billingResult, productList, true);
		} else {
			FrameworkWrapper.logError("BillingBackendGooglePlay: Error restoring purchases: " + billingResult.getResponseCode());
		}
		BillingManager.fireOnRestoreTransactionsFinished(backendIdentifier);
	}

	/**
	 * Checks a SHA1withRSA signature over the purchase JSON's bytes in the default charset, with
	 * the signature given as Base64. Malformed input or a bad key is caught and treated as a
	 * failed check.
	 */
	private boolean verifySignature(PublicKey publicKey, String purchaseData, String signature) {
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(publicKey);
			sig.update(purchaseData.getBytes());
			if (!sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
				FrameworkWrapper.logError("Error verifying purchase");
				return false;
			}
			return true;
		} catch (Exception e) {
			FrameworkWrapper.logError("Exception verifying purchase: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Empty or null data, key or signature fails at once without touching the crypto APIs.
	 */
	private boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
			FrameworkWrapper.logError("Purchase verification failed: missing data.");
			return false;
		}
		PublicKey key = decodePublicKey(base64PublicKey);
		if (key != null) {
			return verifySignature(key, signedData, signature);
		}
		return false;
	}

	@Override
	public void consumePurchase(String itemIdentifier) {
		itemIdentifier = toStoreItemId(itemIdentifier);
		if (debugLogs) {
			FrameworkWrapper.logDebug("BillingBackendGooglePlay("
					+ backendIdentifier + "): consumePurchase()\n"
					+ "    Item Identifier: " + itemIdentifier
					+ "\n    Thread: "
					+ FrameworkWrapper.getThreadInfo());
		}

		final Purchase purchaseInformation = purchasesByItem.remove(itemIdentifier);
		if (purchaseInformation != null) {
			final String purchaseToken = purchaseInformation.getPurchaseToken();
			if (purchaseToken != null) {
				if (isConsumeableItem(itemIdentifier)) {
					ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
					// Completion arrives asynchronously in handleConsumeResult(); the purchase is
					// already out of the map at this point.
					billingClient.consumeAsync(consumeParams, (billingResult, token) -> handleConsumeResult(billingResult, token));
				} else {
					if (!purchaseInformation.isAcknowledged()) {
						AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
						billingClient.acknowledgePurchase(acknowledgeParams, (BillingResult billingResult) -> handleAcknowledgeResult(billingResult));
					} else {
						if (debugLogs) {
							FrameworkWrapper.logInfo("BillingBackendGooglePlay: Item " + itemIdentifier + " is already acknowledged.");
						}
					}
				}
			} else {
				FrameworkWrapper.logError("BillingBackendGooglePlay: Error consuming purchase: Purchase tocken is null");
				BillingManager.fireOnRequestPurchaseFailure(backendIdentifier, toExternalItemId(pendingItemId), BillingError.ERROR_UNKNOWN);
			}
		}
	}

	@Override
	public void dispose() {
		if (debugLogs) {
			FrameworkWrapper.logDebug("BillingBackendGooglePlay(" + backendIdentifier + "): " + "dispose()" + "\n" + "    Thread: " + FrameworkWrapper.getThreadInfo());
		}
		if (billingClient != null) {
			billingClient.endConnection();
			billingClient = null;
		}
	}

	@Override
	public void init() {
		billingClient = BillingClient.newBuilder(FrameworkWrapper.getActivity()).setListener(this).enablePendingPurchases().build();
		billingClient.startConnection(this);

		if (debugLogs) {
			StringBuilder logMessage = new StringBuilder();
			logMessage.append("BillingBackendGooglePlay(" + backendIdentifier + "): init()\n");
			appendRegisteredItems(logMessage);
			logMessage.append("    Developer Key: " + developerKey + "\n");
			logMessage.append("    Thread: " + FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(logMessage.toString());
		}
	}

	@Override
	public void isBillingSupported() {
		if (debugLogs) {
			FrameworkWrapper.logDebug("BillingBackendGooglePlay(" + backendIdentifier + "): " + "isBillingSupported()" + "\n" + "    Thread: " + FrameworkWrapper.getThreadInfo());
		}

		if (supportCheckRunning) {
			return;
		}
		supportCheckRunning = true;
		ExecutorService executor = Executors.newFixedThreadPool(1);
		executor.execute(() -> awaitBillingSupport(executor));
	}

	@Override
	public void onBillingServiceDisconnected() {
		if (debugLogs) {
			FrameworkWrapper.logDebug("BillingBackendGooglePlay(" + backendIdentifier + "): " + "onBillingServiceDisconnected()" + "\n" + "    Thread: " + FrameworkWrapper.getThreadInfo());
		}
	}

	@Override
	public void onBillingSetupFinished(BillingResult billingResult) {
		if (debugLogs) {
			FrameworkWrapper.logDebug("BillingBackendGooglePlay(" + backendIdentifier + "): " + "onBillingSetupFinished()" + "\n" + "    BillingResult.ResponseCode: " + billingResult.getResponseCode() + "\n" + "    Thread: " + FrameworkWrapper.getThreadInfo());
		}

		switch (billingResult.getResponseCode()) {
			case BillingResponseCode.OK: {
				setupState = 1;
				break;
			}
			default: {
				setupState = -1;
			}
		}
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
		if (debugLogs) {
			FrameworkWrapper.logDebug("BillingBackendGooglePlay(" + backendIdentifier + "): " + "onPurchasesUpdated()" + "\n" + "    BillingResult.ResponseCode: " + billingResult.getResponseCode() + "\n" + "    Thread: " + FrameworkWrapper.getThreadInfo());
		}
		handlePurchases(billingResult, list, false);
	}

	@Override
	public void requestItemInformation() {
		if (debugLogs) {
			FrameworkWrapper.logDebug("BillingBackendGooglePlay(" + backendIdentifier + "): " + "requestItemInformation()" + "\n" + "    Thread: " + FrameworkWrapper.getThreadInfo());
		}

		if (itemInfoRequestRunning) {
			return;
		}
		itemInfoRequestRunning = true;
		List<QueryProductDetailsParams.Product> products = new ArrayList<>();
		for (String key : items.keySet()) {
			products.add(
					QueryProductDetailsParams.Product.newBuilder()
							.setProductId(key)
							.setProductType(BillingClient.ProductType.INAPP)
							.build()
			);
		}

		QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder().setProductList(products).build();

		billingClient.queryProductDetailsAsync(queryParams, (billingResult, productDetailsList) -> handleProductDetails(billingResult, productDetailsList));
	}

	@Override
	public void requestPurchase(String itemIdentifier) {
		itemIdentifier = toStoreItemId(itemIdentifier);
		if (debugLogs) {
			FrameworkWrapper.logDebug("BillingBackendGooglePlay(" + backendIdentifier + "): "
					+ "requestPurchase()"
					+ "\n"
					+ "    Item Identifier: " + itemIdentifier
					+ "\n"
					+ "    Thread: " + FrameworkWrapper.getThreadInfo());
		}

		final ItemData itemInformation = items.get(itemIdentifier);

		if (itemInformation == null) {
			FrameworkWrapper.logError("BillingBackendGooglePlay: Error purchasing item: " + itemIdentifier + ". Item not registered.");
			BillingManager.fireOnRequestPurchaseFailure(backendIdentifier, toExternalItemId(itemIdentifier), BillingError.ERROR_UNKNOWN);
			return;
		}

		// Null until a product-details query has returned this item, so purchases fail until item
		// information has been requested.
		ProductDetails details = (ProductDetails) itemInformation.getProductDetails();
		if (details == null) {
			FrameworkWrapper.logError("BillingBackendGooglePlay: Error purchasing item: " + itemIdentifier + ". SkuDetails not available. Did you request item information?");
			BillingManager.fireOnRequestPurchaseFailure(backendIdentifier, toExternalItemId(itemIdentifier), BillingError.ERROR_UNKNOWN);
			return;
		}

		List<BillingFlowParams.ProductDetailsParams> productParams = new ArrayList<>();
		productParams.add(
				BillingFlowParams.ProductDetailsParams.newBuilder()
						.setProductDetails(details)
						.build()
		);

		BillingFlowParams flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productParams).build();
		BillingResult billingResult = billingClient.launchBillingFlow(FrameworkWrapper.getActivity(), flowParams);

		// pendingItemId changes only when the flow actually launched; a failed launch is reported
		// right away against this item.
		if (billingResult.getResponseCode() == BillingResponseCode.OK) {
			pendingItemId = itemIdentifier;
		} else {
			BillingManager.fireOnRequestPurchaseFailure(backendIdentifier, toExternalItemId(itemIdentifier), BillingError.ERROR_UNKNOWN);
		}
	}

	@Override
	public void requestRestoreTransactions() {
		if (debugLogs) {
			FrameworkWrapper.logDebug("BillingBackendGooglePlay(" + backendIdentifier + "): " + "requestRestoreTransactions()" + "\n" + "    Thread: " + FrameworkWrapper.getThreadInfo());
		}

		// Skipped before init() or after dispose(), in which case no restore events fire at all.
		if (billingClient != null) {
			QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();

			billingClient.queryPurchasesAsync(queryPurchasesParams, (billingResult, purchaseList) -> handleRestoreResult(billingResult, purchaseList));
		}
	}
}
