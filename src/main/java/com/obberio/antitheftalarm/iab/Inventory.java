package com.obberio.antitheftalarm.iab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Inventory of product details and purchases, each keyed by SKU.
 */
public class Inventory {
    /**
     * Both maps are keyed by SKU, so each SKU holds at most one entry.
     */
    Map<String, SkuDetails> skuDetails = new HashMap<>();
    Map<String, Purchase> purchases = new HashMap<>();

    /**
     * Package-private, so inventories are created only inside the iab package.
     */
    Inventory() {
    }

	/**
	 * Returns the purchase information of a specified product.
	 *
	 * @param sku The SKU (product ID) to retrieve purchase information for.
	 * @return The purchase information for the given SKU, or null if there is no purchase.
	 */
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

/**
 * Returns the SKUs of the purchases of the specified item type.
 * 
 * @param itemType Item type of the purchases.
 * @return A list of SKUs of the matching purchases.
 */
    List<String> getSkusOfType(String itemType){
        // The order follows HashMap iteration and is not specified. Every purchase must have a
        // non-null item type.
        List<String> result = new ArrayList<String>();

        for (Purchase p : purchases.values()) {
            if (p.getItemType().equals(itemType)) result.add(p.getSku());
        }

        return result;
    }

	/**
	 * Adds the details of a product to the available map.
	 * 
	 * @param d SKU details
	 */
    void addSkuDetails(SkuDetails d) {
        // Adding details for a SKU that is already present replaces the earlier entry.
        skuDetails.put(d.getSku(), d);
    }

	/**
	 * Adds a purchase to the purchases map.
	 * 
	 * @param p Purchase info.
	 */
    void addPurchase(Purchase p) {
        // A later purchase with the same SKU replaces the earlier one.
        purchases.put(p.getSku(), p);
    }
}
