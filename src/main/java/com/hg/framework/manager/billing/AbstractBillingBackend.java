/*
 * Builds, during construction, the table of items a billing backend sells, read from numbered
 * properties and keyed by store product id. It gives subclasses lookups in both directions between
 * the game's item ids and the store's. Both lookups pass an unknown id through unchanged, and
 * subclasses implement the store calls on top of this table.
 */
package com.hg.framework.manager.billing;

import com.hg.framework.FrameworkWrapper;

import java.util.HashMap;

/**
 * The part every billing backend shares: the items registered in its properties, and the mapping
 * between the ids the game uses and the store's product ids.
 */
public abstract class AbstractBillingBackend {

	private static final String MANAGED_ITEM_KEY = "billingmanager.managed.item";
	private static final String CONSUMABLE_ITEM_KEY = "billingmanager.consumable.item";

	protected final String backendIdentifier;
	/** The registered items by store id. */
	protected final HashMap<String, ItemData> items = new HashMap<String, ItemData>();

	public AbstractBillingBackend(String backendIdentifier, HashMap<String, String> properties) {
		this.backendIdentifier = backendIdentifier;
		// Managed items register first. If a consumable shares a store id with a managed item, the
		// consumable entry replaces it.
		registerItems(MANAGED_ITEM_KEY, false, properties);
		registerItems(CONSUMABLE_ITEM_KEY, true, properties);
	}

	/** Reads <key>.0, <key>.1, ... up to the first missing index. */
	private void registerItems(String key, boolean consumable, HashMap<String, String> properties) {
		// The index has no bound; the loop ends only at the first missing item. With .0 and .2
		// set, only .0 is registered.
		for (int index = 0; ; index++) {
			String itemIdentifier = FrameworkWrapper.getStringProperty(key + "." + index, properties, null);
			if (itemIdentifier == null) {
				return;
			}
			// The item id is the default, so an item without a .storeId entry is sold under its
			// own id.
			String storeIdentifier = FrameworkWrapper.getStringProperty(key + "." + index + ".storeId", properties, itemIdentifier);
			items.put(storeIdentifier, new ItemData(itemIdentifier, storeIdentifier, consumable));
		}
	}

	/** The store's product id of a game's item id; an id it does not know passes unchanged. */
	protected String toStoreItemId(String itemIdentifier) {
		// A scan over the values, since the map is keyed by store id. With the test properties,
		// coins gives com.game.coins.
		for (ItemData item : items.values()) {
			if (item.itemIdentifier.equals(itemIdentifier)) {
				return item.storeIdentifier;
			}
		}
		return itemIdentifier;
	}

	/** The game's item id of a store's product id; an id it does not know passes unchanged. */
	protected String toExternalItemId(String storeIdentifier) {
		ItemData item = items.get(storeIdentifier);
		// The inverse of toStoreItemId by direct lookup: com.game.coins gives coins.
		return item == null ? storeIdentifier : item.itemIdentifier;
	}

	protected boolean isConsumeableItem(String storeIdentifier) {
		ItemData item = items.get(storeIdentifier);
		// An unregistered store id counts as managed, not consumable.
		return item != null && item.consumable;
	}

	protected void appendRegisteredItems(StringBuilder buffer) {
		// Iterates in HashMap order, so the lines need not follow registration order.
		for (ItemData item : items.values()) {
			buffer.append("    Item: ").append(item.itemIdentifier).append(" (store id: ").append(item.storeIdentifier);
			buffer.append(item.consumable ? ", consumable" : ", managed").append(")\n");
		}
	}

	public abstract void init();

	public abstract void dispose();

	public abstract void isBillingSupported();

	public abstract void requestItemInformation();

	public abstract void requestPurchase(String itemIdentifier);

	public abstract void consumePurchase(String itemIdentifier);

	public abstract void requestRestoreTransactions();

}
