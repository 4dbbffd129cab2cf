// Stand-in for Google Play Billing's client, with a small in-memory store of one-time (INAPP)
// products behind it. The store's catalogue, the owned purchases and the outcome of the next
// purchase flow are set by a test's or the example's call; unless one is set, a purchase flow ends
// unpaid (USER_CANCELED).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Ignored here, and build() works without it; the library's build() throws unless pending
         * purchases were enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static final HashMap<String, ProductDetails> catalogue = new HashMap<String, ProductDetails>();
    private static final List<Purchase> owned = new ArrayList<Purchase>();
    private static int setupResponseCode = BillingResponseCode.OK;
    private static int nextPurchaseResponseCode = BillingResponseCode.USER_CANCELED;
    private static Purchase nextPurchase;

    private final PurchasesUpdatedListener purchasesListener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** The store offers the product. */
    public static void addProduct(String productId, String name, String formattedPrice, long priceMicros, String currencyCode) {
        catalogue.put(productId, new ProductDetails(productId, name, new ProductDetails.OneTimePurchaseOfferDetails(currencyCode, formattedPrice, priceMicros)));
    }

    /** The store answers the next connection setups with this code. */
    public static void setSetupResponseCode(int responseCode) {
        setupResponseCode = responseCode;
    }

    /** The next purchase flow ends with this code and no purchase. */
    public static void setNextPurchaseOutcome(int responseCode) {
        nextPurchaseResponseCode = responseCode;
        nextPurchase = null;
    }

    /** The next purchase flow ends with this purchase, which the user then owns. */
    public static void setNextPurchaseOutcome(String originalJson, String signature) {
        nextPurchaseResponseCode = BillingResponseCode.OK;
        nextPurchase = new Purchase(originalJson, signature);
    }

    /** The user owns the purchase. */
    public static void addOwnedPurchase(String originalJson, String signature) {
        owned.add(new Purchase(originalJson, signature));
    }

    private static BillingResult result(int responseCode) {
        return new BillingResult(responseCode);
    }

    private BillingResult connectedResult(int responseCode) {
        return result(connected ? responseCode : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    /**
     * Answers on the caller's thread before returning; the library's startConnection returns at
     * once and calls the listener later.
     */
    public void startConnection(BillingClientStateListener listener) {
        connected = setupResponseCode == BillingResponseCode.OK;
        listener.onBillingSetupFinished(result(setupResponseCode));
    }

    public void endConnection() {
        connected = false;
    }

    /**
     * The listener is called before this method returns, unlike the library's asynchronous query.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<ProductDetails>();
        for (QueryProductDetailsParams.Product product : params.products) {
            if (ProductType.INAPP.equals(product.productType) && catalogue.containsKey(product.productId)) {
                found.add(catalogue.get(product.productId));
            }
        }
        listener.onProductDetailsResponse(connectedResult(BillingResponseCode.OK), connected ? found : Collections.<ProductDetails>emptyList());
    }

    /** Answers at once; the flow's outcome reaches the purchases listener later, on the main looper. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Only the first product is used, and no purchase screen is shown, unlike the library's
        // flow.
        String productId = params.productDetailsParams.get(0).productDetails.getProductId();
        if (!connected || !catalogue.containsKey(productId)) {
            return connectedResult(BillingResponseCode.ITEM_UNAVAILABLE);
        }
        final int responseCode = nextPurchaseResponseCode;
        final Purchase purchase = nextPurchase;
        nextPurchaseResponseCode = BillingResponseCode.USER_CANCELED;
        nextPurchase = null;
        if (purchase != null) {
            owned.add(purchase);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                purchasesListener.onPurchasesUpdated(result(responseCode), purchase == null ? null : Collections.singletonList(purchase));
            }
        });
        return result(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        boolean inApp = ProductType.INAPP.equals(params.productType);
        listener.onQueryPurchasesResponse(connectedResult(BillingResponseCode.OK), connected && inApp ? new ArrayList<Purchase>(owned) : Collections.<Purchase>emptyList());
    }

    /**
     * consumeAsync and acknowledgePurchase answer before returning here, not later as in the
     * library.
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        Purchase purchase = ownedPurchase(params.purchaseToken);
        if (purchase != null) {
            owned.remove(purchase);
        }
        listener.onConsumeResponse(connectedResult(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = ownedPurchase(params.purchaseToken);
        if (purchase != null) {
            purchase.acknowledged = true;
        }
        listener.onAcknowledgePurchaseResponse(connectedResult(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED));
    }

    private static Purchase ownedPurchase(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken() != null && purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }
}
