// Stand-in for Google Play Billing's product details: what the store's catalogue says of a product.
package com.android.billingclient.api;

/**
 * Has no product type, title, description or subscription offers, unlike the library's
 * ProductDetails.
 */
public class ProductDetails {

    public static class OneTimePurchaseOfferDetails {
        private final String currencyCode;
        private final String formattedPrice;
        private final long priceMicros;

        OneTimePurchaseOfferDetails(String currencyCode, String formattedPrice, long priceMicros) {
            this.currencyCode = currencyCode;
            this.formattedPrice = formattedPrice;
            this.priceMicros = priceMicros;
        }

        /** The currency code. */
        public String a() {
            return currencyCode;
        }

        /** The formatted price. */
        public String b() {
            return formattedPrice;
        }

        /** The price in micros. */
        public long c() {
            return priceMicros;
        }
    }

    private final String productId;
    private final String name;
    private final OneTimePurchaseOfferDetails offerDetails;

    ProductDetails(String productId, String name, OneTimePurchaseOfferDetails offerDetails) {
        this.productId = productId;
        this.name = name;
        this.offerDetails = offerDetails;
    }

    public String getProductId() {
        return productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offerDetails;
    }

    /** The name. */
    public String e() {
        return name;
    }
}
