/*
 * Keeps one registered item in two parts. The final ids and the consumable flag are set when
 * AbstractBillingBackend registers it. The store's answer is stored later by
 * updateFromProductDetails.
 */
package com.hg.framework.manager.billing;

/**
 * A registered item: the id the game uses, the store's product id, whether it is consumed, and
 * what the store has told about it.
 */
public class ItemData {

	/**
	 * Package-private, and read directly by AbstractBillingBackend's lookups.
	 */
	final String itemIdentifier;
	final String storeIdentifier;
	final boolean consumable;

	private Object productDetails;
	private String itemName;
	private String itemPriceString;

	ItemData(String itemIdentifier, String storeIdentifier, boolean consumable) {
		this.itemIdentifier = itemIdentifier;
		this.storeIdentifier = storeIdentifier;
		this.consumable = consumable;
	}

	public String getItemName() {
		return itemName;
	}

	public String getItemPriceString() {
		return itemPriceString;
	}

	/** The store's details of the product, null until the store has sent them. */
	public Object getProductDetails() {
		return productDetails;
	}

	/**
	 * Replaces the details, name and price text together; until the first call all three are null.
	 */
	public void updateFromProductDetails(Object details, String name, String formattedPrice, long priceMicros, String currencyCode) {
		productDetails = details;
		itemName = name;
		itemPriceString = formattedPrice;
	}

}
